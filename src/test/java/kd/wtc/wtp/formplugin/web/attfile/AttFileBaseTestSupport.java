/*
 * Helpers shared by the attendance file base tests. seed loads the shared seed file into the
 * in-memory store. open builds a chain of parent forms and then opens a bill form under the last
 * of them, with custom parameters parsed from JSON. ids turns list rows into their primary keys in
 * row order for comparison.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The attendance file base forms' seed (stubs/examples/seed-attfilebase.json), forms opened with custom
 * parameters (JSON, ints as longs) under the parents given, and row ids.
 */
final class AttFileBaseTestSupport {

    private AttFileBaseTestSupport() {
    }

    static void seed() {
        HostTestSupport.seedFile("seed-attfilebase.json");
    }

    @SuppressWarnings("unchecked")
    static FormView open(String formId, OperationStatus status, Object pk, String params, String... parents) {
        // Each parent id is opened as a child of the one before it, and the target form is opened
        // under the last. With no parent ids, the form opens with a null parent.
        FormView parent = null;
        for (String parentId : parents) {
            FormShowParameter parentParam = new FormShowParameter();
            parentParam.setFormId(parentId);
            parent = Host.open(parentParam, parent, null);
        }
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setStatus(status);
        param.setPkId(pk);
        Map<String, Object> map = JSON.parseObject(params, Map.class);
        // fastjson parses small whole numbers as Integer. Turning them into Long lets ids such as
        // 601 match the long keys the store uses. Values of any other type are left as they are.
        map.replaceAll((k, v) -> v instanceof Integer ? Long.valueOf((Integer) v) : v);
        param.setCustomParams(map);
        return Host.open(param, parent, null);
    }

    static List<Object> ids(List<DynamicObject> rows) {
        // Returns a fixed-size list of primary keys in row order, so it can be compared with
        // Arrays.asList of expected ids.
        return Arrays.asList(rows.stream().map(DynamicObject::getPkValue).toArray());
    }
}

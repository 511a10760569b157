/*
 * Opens forms and lists for the schedule tests from a JSON string of custom parameters, on top of
 * the store that seed loads. Both openers pass through with, which converts the parsed JSON and
 * fixes the app id before the host opens the form without a parent.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The attendance file examples' seed, and forms opened with custom parameters (JSON, ints as longs).
 */
public final class AttFileTestData {

    private AttFileTestData() {
    }

    public static void seed() {
        HostTestSupport.seedFile("seed-attfile.json");
    }

    @SuppressWarnings("unchecked")
    private static FormShowParameter with(FormShowParameter param, String params) {
        // fastjson parses small JSON numbers as Integer. Widening each one to Long means ids such
        // as boid 1001 reach the plug-ins as longs. Nested objects are left as they are.
        Map<String, Object> map = JSON.parseObject(params, Map.class);
        map.replaceAll((k, v) -> v instanceof Integer ? Long.valueOf((Integer) v) : v);
        param.setCustomParams(map);
        // Every form opened here runs under the wtam app id. A test can still change it afterwards
        // on the show parameter, as the cross-file F7 test does.
        param.setAppId("wtam");
        return param;
    }

    public static FormView open(String formId, OperationStatus status, Object pk, String params) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setStatus(status);
        param.setPkId(pk);
        return Host.open(with(param, params), null, null);
    }

    /**
     * Lists always open on the bos_list form, with the entity as the bill form id.
     */
    public static ListView list(String billFormId, String params) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(billFormId);
        return (ListView) Host.open(with(param, params), null, null);
    }
}

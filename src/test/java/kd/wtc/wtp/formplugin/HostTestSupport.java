package kd.wtc.wtp.formplugin;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Opens forms through the host stand-in, with the plug-ins that their metadata registers.
 */
public final class HostTestSupport {

    private HostTestSupport() {
    }

    /** Clears the host and seeds the store from JSON: entity number to rows. */
    public static void seed(String json) {
        Host.reset();
        MemoryStore.seed(JSON.parseObject(json));
    }

    /** Clears the host and seeds the store from an example's seed file in stubs/examples. */
    public static void seedFile(String name) {
        try {
            seed(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/examples", name)),
                    java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void seedQuota() {
        seedFile("seed-quota.json");
    }

    /** Opens the form with bill parameters, as the host example does. */
    public static FormView openForm(String formId, OperationStatus status, Object pk) {
        FormShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setStatus(status);
        param.setPkId(pk);
        return Host.open(param, null, null);
    }

    public static ListView openList(String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(billFormId);
        return (ListView) Host.open(param, null, null);
    }
}

/*
 * Shared helpers that seed the in-memory store from seed-attfileinfo.json and open bill forms and
 * lists through the host with map-based custom parameters. The constants are primary keys of a
 * seeded file and a job relation that tests pass in. shown finds a form that a view has shown, so
 * tests can inspect forms the plug-ins open instead of opening them directly.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * Opens the attendance file forms on stubs/examples/seed-attfile.json, with custom parameters.
 */
public final class AttFileTestSupport {
    /**
     * Primary keys of the seeded files. The tests pin their states: F2 is refused as discarded,
     * and F4 shows the stop label.
     */
    public static final long F1 = 1000000000001L;
    public static final long F2 = 1000000000002L;
    public static final long F3 = 1000000000003L;
    public static final long F4 = 1000000000004L;
    /**
     * Primary key of the seeded job relation, passed to forms as empposorgrel.
     */
    public static final long REL = 1000000000101L;

    private AttFileTestSupport() {
    }

    public static void seed() {
        HostTestSupport.seedFile("seed-attfileinfo.json");
    }

    /**
     * Pairs the arguments as key then value, keeping insertion order; a repeated key keeps the
     * later value. An odd count throws ArrayIndexOutOfBoundsException when reading the missing
     * last value.
     */
    public static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static FormView open(String formId, OperationStatus status, Object pk, Map<String, Object> params,
                                FormView parent) {
        // Every form here opens through a BillShowParameter, so the primary key and status are
        // applied.
        FormShowParameter param = new kd.bos.bill.BillShowParameter();
        param.setFormId(formId);
        param.setStatus(status);
        param.setPkId(pk);
        param.setCustomParams(params);
        return Host.open(param, parent, null);
    }

    public static FormView open(String formId, Map<String, Object> params) {
        // With no status or key given, the form opens as a new bill without a parent.
        return open(formId, OperationStatus.ADDNEW, null, params, null);
    }

    /** A form opened under a parent that has no plug-ins. */
    public static FormView openUnderPage(String formId, Map<String, Object> params) {
        // The parent is a fresh wtp_attfilepage opened with empty parameters on each call.
        return open(formId, OperationStatus.ADDNEW, null, params, open("wtp_attfilepage", params()));
    }

    public static ListView openList(String billFormId, Map<String, Object> params, boolean lookUp) {
        return openList("bos_list", billFormId, params, lookUp);
    }

    public static ListView openList(String listFormId, String billFormId, Map<String, Object> params, boolean lookUp) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(listFormId);
        param.setBillFormId(billFormId);
        // Look-up mode also turns on multi-select, so a list opened for look-up lets several rows
        // be picked.
        param.setLookUp(lookUp);
        param.setMultiSelect(lookUp);
        param.setCustomParams(params);
        return (ListView) Host.open(param, null, null);
    }

    /** The view of the form last shown from the view with this form (or list) id. */
    public static FormView shown(FormView view, String formId) {
        FormShowParameter found = null;
        // Scans every shown parameter and keeps the last match, so a form shown twice yields its
        // newest view. A list matches by its bill form id as well as by its own form id. Returns
        // null when nothing matches.
        for (FormShowParameter p : view.getShownForms()) {
            if (formId.equals(p.getFormId()) || p instanceof ListShowParameter
                    && formId.equals(((ListShowParameter) p).getBillFormId())) {
                found = p;
            }
        }
        return found == null ? null : Host.getView(found.getPageId());
    }
}

package kd.wtc.wtp.formplugin.web.overtime;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The overtime examples' seed (stubs/examples/seed-overtime.json) and ways into its forms.
 */
final class OvertimeTestData {

    static final long RULE = 5001L;

    private OvertimeTestData() {
    }

    static FormView open(String formId, OperationStatus status, Object pk) {
        HostTestSupport.seedFile("seed-overtime.json");
        return HostTestSupport.openForm(formId, status, pk);
    }

    /** A person enters a condition in a condition control. */
    static void condition(FormView view, String control, String json) {
        ((TargetCondition) view.getControl(control)).setValue(json);
    }
}

/*
 * Saves a wtp_tripplan opened with the custom parameter option=insertdata_his, and checks how the
 * triprule lookup, the required flag and the save depend on the effective date bsed and on
 * setruleway. Notifications collect across calls, so the list checked mid-test holds messages from
 * several earlier steps.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripPlanPluginTest {

    @Test
    public void savesPlanWithRuleInForceOnItsDate() {
        HostTestSupport.seedFile("seed-busitrip.json");
        // The show parameter is built by hand rather than through HostTestSupport.openForm so the
        // option custom parameter can be passed at open.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_tripplan");
        param.setStatus(OperationStatus.ADDNEW);
        param.setCustomParam("option", "insertdata_his");
        FormView view = Host.open(param, null, null);
        IDataModel model = view.getModel();
        assertEquals(Boolean.TRUE, view.getMustInput("triprule"));
        // With no bsed yet, the rule lookup returns null instead of a list and adds the first of
        // the three notifications checked below.
        assertNull(view.openF7("triprule", 0));
        model.setValue("bsed", MemoryStore.parseDate("2025-01-01"));
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("triprule", 802L);
        // The notification list gathers three entries: one from the lookup made before a date
        // existed, one from the save without a rule, and one from this save with rule 802, whose
        // earliest start is not on or before 2025-01-01.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[请先填写生效日期。, 请按要求填写“出差规则”。, 规则最早生效时间应早于或等于生效日期。]",
                view.getNotifications().toString());
        model.setValue("triprule", 801L);
        assertTrue(view.invokeOperation("save").isSuccess());

        // setruleway "2" makes triprule optional and clears it, so the save that follows passes
        // with no rule.
        model.setValue("setruleway", "2");
        assertEquals(Boolean.FALSE, view.getMustInput("triprule"));
        assertNull(model.getValue("triprule"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }
}

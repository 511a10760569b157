/*
 * Tests the vacation plan form. The rule lookup stays empty until the plan's bsed is set. A rule
 * whose earliest effective date falls after the plan's date is refused. Switching the rule setting
 * way to "2" hides and clears the rule, and the plan then saves without one.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VacationPlanPluginTest {

    @Test
    public void savesPlanWithRuleInForceOnItsDate() {
        HostTestSupport.seedFile("seed-vacation.json");
        FormView view = HostTestSupport.openForm("wtp_vaplan", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        assertEquals(Boolean.TRUE, view.getMustInput("varule"));
        // With no bsed, the rule lookup returns null instead of a list.
        assertNull(view.openF7("varule", 0));
        model.setValue("bsed", MemoryStore.parseDate("2025-01-01"));
        // Once bsed is set, one rule is in force on that date.
        assertEquals(1, view.openF7("varule", 0).size());
        model.setValue("varule", 1302L);
        // Rule 1302 starts later than the plan's date, so save is refused.
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("varule", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        // The first message is reported during the earlier checks, before bsed is set; the other
        // two come from the two failed saves in order.
        assertEquals("[请按要求填写“生效日期”。, 规则最早生效日期应早于或等于生效日期。, 请按要求填写“休假规则”。]",
                view.getNotifications().toString());
        model.setValue("varule", 1301L);
        assertTrue(view.invokeOperation("save").isSuccess());

        model.setValue("setruleway", "2");
        assertEquals(Boolean.FALSE, view.getVisible("varule"));
        // Setting way "2" hides the rule field and clears its value.
        assertNull(model.getValue("varule"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }
}

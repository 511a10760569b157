/*
 * Checks the attendance plan form: the rule lookup on an entry row depends on the plan's effective
 * date, the rule link opens the rule read-only, and setting the rule way to 2 hides the rule
 * column and clears it. The steps depend on each other, so their order in the single test matters.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttendPlanEditTest {

    @Test
    public void picksRulesByDateAndHidesThemInEngineMode() {
        HostTestSupport.seedFile("seed-attconfig.json");
        FormView view = HostTestSupport.openForm("wtp_attendplan", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        view.invokeOperation("newentry");
        // With no effective date the lookup returns null and asks for the date instead of listing
        // rules.
        assertNull(view.openF7("attdencerule", 0));
        assertTrue(view.getNotifications().contains("请按要求填写“生效日期”。"));
        model.setValue("bsed", MemoryStore.parseDate("2023-12-31"));
        // The rules offered follow bsed: none are expected for 2023-12-31 and exactly one for
        // 2024-01-01.
        assertTrue(view.openF7("attdencerule", 0).isEmpty());
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        assertEquals(1, view.openF7("attdencerule", 0).size());
        model.setValue("attdencerule", 601L, 0);

        // The link on the row's rule opens wtp_attendrule in VIEW status.
        view.hyperLinkClick("attdencerule", 0);
        assertEquals("wtp_attendrule", view.getLastChild().getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, view.getLastChild().getFormShowParameter().getStatus());

        // Rule way 2 hides the column, drops its mandatory flag and clears row 0. Going back to 1
        // restores the mandatory flag but not the value, so 601 is set again before the save.
        model.setValue("setruleway", "2");
        assertEquals(Boolean.FALSE, view.getVisible("attdencerule"));
        assertEquals(Boolean.FALSE, view.getMustInput("attdencerule"));
        assertNull(model.getValue("attdencerule", 0));
        model.setValue("setruleway", "1");
        assertEquals(Boolean.TRUE, view.getMustInput("attdencerule"));
        model.setValue("attdencerule", 601L, 0);
        assertTrue(view.invokeOperation("save").isSuccess());
    }
}

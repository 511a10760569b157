/*
 * Covers the mobile rule form, the mobile scheme form with its person-range filter child page, and
 * MobileRuleRangeEdit's lock check. On the rule, workspace "A" or "B" decides which configuration
 * fields are shown and required and whether the quota lookup opens. Checked bills are folded into
 * the comma-wrapped selectedbill text, and common problems are capped at four. A rule linked to a
 * scheme keeps its workspace. On the scheme, the staff rule's range condition is checked before
 * save, team schemes add picked admin orgs as rows, and a scheme opened for revision keeps its
 * filter page editable after a failed save.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The mobile rule and the mobile scheme with its person range.
 */
public class MobileSchemeFormsTest {

    /**
     * A range condition with one clause, gender equals "1"; one test swaps its operator for one
     * the save refuses.
     */
    static final String GENDER = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"gender\",\"paramType\":\"enum\","
            + "\"operators\":\"=\",\"value\":\"1\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-mobile.json");
    }

    @Test
    public void staffRuleIsSavedWithItsBillsProblemsAndConfigurations() {
        FormView view = HostTestSupport.openForm("wtp_mobilerule", OperationStatus.ADDNEW, null);
        // With no workspace chosen, the field set panel is hidden and the quota lookup does not
        // open.
        assertEquals(Boolean.FALSE, view.getVisible("fieldsetpanelap"));
        assertNull(view.openF7("quotaconfig", 0));
        view.setItemValue("workspace", "A", 0);
        assertEquals(Boolean.TRUE, view.getMustInput("persumconfig"));
        assertEquals(Boolean.FALSE, view.getVisible("perstaconfig"));
        assertEquals(1, view.openF7("quotaconfig", 0).size());
        view.selectF7(Arrays.asList(471L));
        view.setItemValue("showproblem", true, 0);
        view.openF7("attcommproblem", 0);
        view.selectF7(Arrays.asList(301L, 302L, 303L, 304L, 305L));
        // Five problems exceed the cap of four and are refused with a notice; the following pick
        // of two goes through.
        assertTrue(view.getNotifications().contains("最多可选4个常用问题。"));
        view.openF7("attcommproblem", 0);
        view.selectF7(Arrays.asList(301L, 303L));
        view.getModel().setValue("persumconfig", 421L);
        view.getModel().setValue("dailydetconfig", 422L);
        // Save is refused here and succeeds once bills a and c are checked.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.setItemValue("a", true, 0);
        view.setItemValue("c", true, 0);
        // Each checked box adds its code in upper case, so a and c give ",A,C,".
        assertEquals(",A,C,", view.getModel().getValue("selectedbill"));
        // The test expects the changed flag to be false at this point, even after the check-box
        // writes.
        assertFalse(view.getModel().getDataChanged());
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("attcommproblem").size());

        // Switching to "B" clears the quota configuration, the selected bills and the check boxes,
        // turns showboard on and makes perstaconfig required.
        view.setItemValue("workspace", "B", 0);
        assertNull(view.getModel().getValue("quotaconfig"));
        assertNull(view.getModel().getValue("selectedbill"));
        assertEquals(Boolean.FALSE, view.getModel().getValue("a"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("showboard"));
        assertEquals(Boolean.TRUE, view.getMustInput("perstaconfig"));
    }

    @Test
    public void ruleUsedByASchemeKeepsItsWorkspaceAndChecksItsBills() {
        FormView view = HostTestSupport.openForm("wtp_mobilerule", OperationStatus.EDIT, 481L);
        assertEquals(Boolean.TRUE, view.getModel().getValue("c"));
        view.setItemValue("workspace", "B", 0);
        // The change is refused with a notice, and the field is set back to "A".
        assertEquals("已经被方案关联的规则不允许修改作业空间。", view.getNotifications().get(0));
        assertEquals("A", view.getModel().getValue("workspace"));
        assertEquals(421L, view.getModel().getDataEntity().getLong("persumconfig.id"));
        assertTrue(view.getModel().getDataEntity().getDynamicObjectCollection("attcommproblem").size() == 2);
    }

    @Test
    public void staffSchemeChecksItsRangeBeforeSaving() {
        FormView view = HostTestSupport.openForm("wtp_mobilescheme", OperationStatus.ADDNEW, null);
        assertEquals(Boolean.TRUE, view.getMustInput("staffmobilerule"));
        assertEquals(1, view.openF7("staffmobilerule", 0).size());
        view.selectF7(Arrays.asList(481L));
        // Choosing the staff rule opens the range filter as a child page, whose page id is kept in
        // the page cache under childpageId.
        FormView filter = (FormView) view.getView(view.getPageCache().get("childpageId"));
        TargetCondition condition = filter.getControl("targetconditionap");
        assertFalse(view.invokeOperation("save").isSuccess());
        // An empty condition blocks save, and its notice arrives as a bracketed list.
        assertEquals("[条件不能为空。]", view.getNotifications().get(0));
        condition.setValue(GENDER.replace("\"=\"", "\"is_or_isSub\""));
        assertFalse(view.invokeOperation("save").isSuccess());
        // This is notification 1 because the empty-condition notice is still at 0.
        assertTrue(view.getNotifications().get(1).startsWith("暂不支持"));
        condition.setValue(GENDER);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The accepted condition JSON is stored unchanged in attfilebaserange.
        assertEquals(GENDER, MemoryStore.load("wtp_mobilescheme", view.getModel().getDataEntity().getPkValue())
                .getString("attfilebaserange"));
        // Host.drain returns the logged host events; the filter page's condition control must have
        // been put into EDIT.
        assertTrue(Host.drain().contains("[wtp_mobileschemefilter] page state targetconditionap = EDIT"));
    }

    @Test
    public void teamSchemeAddsEachAdminOrgOnce() {
        FormView view = HostTestSupport.openForm("wtp_mobilescheme", OperationStatus.ADDNEW, null);
        view.setItemValue("workspace", "B", 0);
        assertEquals(Boolean.TRUE, view.getMustInput("teammobilerule"));
        view.invokeOperation("addbatch");
        view.selectF7(Arrays.asList(11L, 12L));
        view.invokeOperation("addbatch");
        // The second addbatch lookup offers one org, and picking 13 makes it the third row.
        assertEquals(1, ((kd.bos.mvc.list.ListView) view.getLastChild()).getRows().size());
        view.selectF7(Arrays.asList(13L));
        assertEquals(3, view.getModel().getEntryEntity("adminorgentry").size());
        assertEquals(13L, view.getModel().getEntryEntity("adminorgentry").get(2).getLong("adminorgname.id"));
        // With workspace "B", save is refused until a team rule is set.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("teammobilerule", 482L);
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void conditionIsLockedInTheStatusesItsMetadataNames() {
        // isLock is called directly: VIEW is expected to lock under "view,submit,audit", EDIT not,
        // and a null list to lock nothing.
        MobileRuleRangeEdit plugin = new MobileRuleRangeEdit();
        assertFalse(plugin.isLock(BillOperationStatus.EDIT.getValue(), "view,submit,audit"));
        assertTrue(plugin.isLock(OperationStatus.VIEW.getValue(), "view,submit,audit"));
        assertFalse(plugin.isLock(BillOperationStatus.VIEW.getValue(), null));
    }

    @Test
    public void aRevisedSchemeStaysEditableWhenItsSaveFails() {
        // Opened as a bill with fromPage set to "revise", in edit status on stored scheme 491.
        kd.bos.form.FormShowParameter param = new kd.bos.bill.BillShowParameter();
        param.setFormId("wtp_mobilescheme");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(491L);
        param.setCustomParam("fromPage", "revise");
        FormView view = Host.open(param, null, null);
        // Clearing the required staff rule makes save fail, and the filter page must still be in
        // EDIT afterwards.
        view.getModel().setValue("staffmobilerule", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(OperationStatus.EDIT, view.getView(view.getPageCache().get("childpageId")).getFormShowParameter().getStatus());
    }
}

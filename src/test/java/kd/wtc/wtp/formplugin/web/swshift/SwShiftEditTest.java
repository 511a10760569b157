/*
 * Tests the shift swap forms over seed-swshift.json, which is reseeded for each test. Base set 401
 * edits "_s" fields that saving copies into the stored fields. The plan's rule picker depends on
 * bsed. Rule 501 copies or edits its entry rows through a dialog, either directly or through a
 * replayed host script. SwShiftPlanService validates the scope condition JSON that the rule dialog
 * uses.
 */
package kd.wtc.wtp.formplugin.web.swshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.business.swshift.SwShiftPlanService;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class SwShiftEditTest {

    /**
     * The three slots are the dept value, its display value, and text appended inside the
     * expression object after its name; for example ",\"leftBracket\":\"(\"" adds an opening
     * bracket with no closing one.
     */
    private static final String SCOPE = "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"dept\",\"operators\":\"==\","
            + "\"value\":\"%s\",\"displayValue\":\"%s\"}],\"conditionExpressList\":[{\"name\":\"c1\"%s}]}";

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-swshift.json");
    }

    @Test
    public void baseSetWarnsOnZeroAndStoresTheDisplayedNumbers() {
        FormView view = HostTestSupport.openForm("wtp_swshiftbaseset", OperationStatus.EDIT, 401L);
        // The stored maxaheadtime shows as 30 in its "_s" field, and maxrepairtime_s is mandatory.
        assertEquals(30, view.getModel().getValue("maxaheadtime_s"));
        assertTrue(view.getMustInput("maxrepairtime_s"));
        view.getModel().setValue("isaheadmax", true);
        // A zero duration with the ahead limit on raises a unit warning; choosing unit "C" adds no
        // second notification.
        view.getModel().setValue("aheadmaxval_s", 0);
        assertEquals("时长为0时，单位只能选择考勤期间。", view.getNotifications().get(0));
        view.getModel().setValue("aheadmaxunit", "C");
        assertEquals(1, view.getNotifications().size());
        // Saving stores the shown 45, keeps aheadmaxval 0, and stores maxrepairtime 0 because
        // repair is turned off.
        view.getModel().setValue("maxaheadtime_s", 45);
        view.getModel().setValue("isrepair", false);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = MemoryStore.load("wtp_swshiftbaseset", 401L);
        assertEquals(45, stored.getInt("maxaheadtime"));
        assertEquals(0, stored.getInt("aheadmaxval"));
        assertEquals(0, stored.getInt("maxrepairtime"));
    }

    @Test
    public void planRuleNeedsADateAndIsDroppedWhenSetByField() {
        FormView view = HostTestSupport.openForm("wtp_swshiftplan", OperationStatus.ADDNEW, null);
        // The rule F7 returns null until bsed is set; with 2025-01-01 it offers one rule.
        assertNull(view.openF7("swshiftrule", 0));
        view.getModel().setValue("bsed", MemoryStore.parseDate("2025-01-01"));
        assertEquals(1, view.openF7("swshiftrule", 0).size());
        view.getModel().setValue("swshiftrule", 501L);
        // setruleway "2" hides the field-set panel, and saving then drops the chosen rule.
        view.getModel().setValue("setruleway", "2");
        assertFalse(view.getVisible("fieldsetpanelap"));
        view.getModel().setValue("number", "PL01");
        assertTrue(view.invokeOperation("save").isSuccess());
        assertNull(view.getModel().getValue("swshiftrule"));
    }

    /**
     * Opens rule 501 as a bill in edit status for both the form and the bill, with no parent view.
     */
    private static FormView openRule() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("wtp_swshiftrule");
        param.setStatus(OperationStatus.EDIT);
        param.setBillStatus(BillOperationStatus.EDIT);
        param.setPkId(501L);
        return Host.open(param, null, null);
    }

    @Test
    public void ruleCopiesARowThroughTheDialog() {
        FormView view = openRule();
        // Row 0's description shows the dept condition by its bracketed label and display value.
        assertEquals("【部门】==研发部", view.getModel().getValue("calculdes", 0));
        // "copyentry" with no selected row only warns; with row 0 selected it opens the dialog in
        // edit status with create org 100000.
        view.itemClick("advcontoolbarap", "copyentry", null);
        assertEquals("请选择一行数据。", view.getNotifications().get(0));
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.itemClick("advcontoolbarap", "copyentry", null);
        FormView dialog = view.getLastChild();
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        assertEquals(100000L, ((DynamicObject) dialog.getModel().getValue("createorg")).getPkValue());
        TargetCondition limit = dialog.getControl("customcontroswllimit");
        // A scope with empty value and display text still saves, but the dialog stays open.
        limit.setValue(String.format(SCOPE, "", "", ""));
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertFalse(dialog.isClosed());
        // With a real dept value the save closes the dialog and appends row 2, whose description
        // uses the raw param name dept and the display value.
        limit.setValue(String.format(SCOPE, "D02", "销售部", ""));
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("【dept】==销售部", view.getModel().getValue("calculdes", 1));
    }

    @Test
    public void ruleEditWritesBackIntoTheSameRow() {
        // "editentry" on row 0 opens the dialog with basedataid 5011; saving 402 there rewrites
        // row 0 instead of adding a row.
        FormView view = openRule();
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.invokeOperation("editentry");
        FormView dialog = view.getLastChild();
        assertEquals(5011L, dialog.getModel().getValue("basedataid"));
        dialog.getModel().setValue("swshiftbaseset", 402L);
        dialog.invokeOperation("save");
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(402L, ((DynamicObject) view.getModel().getValue("swshiftbaseset", 0)).getPkValue());
    }

    @Test
    public void ruleEditAfterTheHostSelectsARowOpensThatRow() throws java.io.IOException {
        // HostExample.run replays a JSON script from stubs/examples: it seeds the data, opens rule
        // 501, selects row 0 and runs "editentry", and the child it opens must hold row 0's
        // basedataid.
        FormView view = kd.bos.host.HostExample.run(com.alibaba.fastjson.JSON.parseObject("{\"seed\": \"seed-swshift.json\","
                + " \"form\": \"wtp_swshiftrule\", \"status\": \"EDIT\", \"pk\": 501, \"billStatus\": \"EDIT\","
                + " \"actions\": [{\"selectRow\": \"entryentity\", \"row\": 0}, {\"op\": \"editentry\"}]}"),
                new java.io.File("stubs/examples"));
        assertEquals(5011L, view.getLastChild().getModel().getValue("basedataid"));
    }

    @Test
    public void ruleDialogWithoutBsedIsNotOpened() {
        FormView view = openRule();
        // Without bsed, "addrowentry" warns and shows no form.
        view.getModel().setValue("bsed", null);
        view.itemClick("advcontoolbarap", "addrowentry", null);
        assertEquals("请先填写生效日期。", view.getNotifications().get(0));
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void limitScopeValidation() {
        // validateCondition returns "" for null, for a well-formed scope and for an is_null
        // condition without a value, and returns a message for an unmatched left bracket or a
        // blank value.
        SwShiftPlanService service = SwShiftPlanService.getInstance();
        assertEquals("", service.validateCondition(null));
        assertEquals("", service.validateCondition(String.format(SCOPE, "D1", "D1", "")));
        assertFalse(service.validateCondition(String.format(SCOPE, "D1", "D1", ",\"leftBracket\":\"(\"")).isEmpty());
        assertFalse(service.validateCondition(String.format(SCOPE, " ", "", "")).isEmpty());
        assertEquals("", service.validateCondition(
                "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"dept\",\"operators\":\"is_null\"}]}"));
    }
}

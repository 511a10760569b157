/*
 * Tests the generation config form itself. Rules are added through the detail dialog and saved.
 * Adding needs a date and a type. Changing the type asks for confirmation. Switches show
 * conversion fields and make them required. Rows can be edited or viewed. Duplicate rules are
 * refused at save. A stored config reopens with its texts, and a new-version page opens empty.
 * setUp opens the form new with bsed set. addRuleOfTypeA goes through the dialog, while addRow
 * writes rows straight into the model, so only the checks made at save apply to them.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.OT_HOUR;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TX_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TX_MAX;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TYPE_A;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TYPE_B;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTGenConfigEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        QuotaTestData.seed();
        view = HostTestSupport.openForm("wtp_qtgenconfig", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("bsed", date("2024-01-01"));
    }

    /**
     * Only itemvalue is filled; every other field keeps the default the dialog takes from TYPE_A,
     * such as resultattitem NJ_GEN.
     */
    private void addRuleOfTypeA() {
        model.setValue("qttype", TYPE_A);
        view.invokeOperation("add");
        view.getLastChild().getModel().setValue("itemvalue", new BigDecimal("5"));
        view.getLastChild().click("sure");
    }

    @Test
    public void addsRuleThroughDetailDialogAndSaves() {
        // The cycset lookup offers exactly one record; it is also the first form shown, which is
        // why the dialog is read at index 1 below.
        assertEquals(1, view.openF7("cycset", 0).size());
        addRuleOfTypeA();
        FormShowParameter shown = view.getShownForms().get(1);
        assertEquals("wtp_qtgenconfigdetail", shown.getFormId());
        // The dialog receives the unit code "A", which it displays as "天".
        assertEquals("A", shown.getCustomParam("unit"));
        DynamicObject row = model.getEntryEntity("entryentity").get(0);
        // The row's text joins itemvalue 5 with the unit, and a rule without a condition shows
        // "不限".
        assertEquals("5天", row.getString("resultshow"));
        assertEquals("不限", row.getString("conditionfiltershow"));
        assertEquals(NJ_GEN, row.getLong("resultattitem.id"));

        assertTrue(view.invokeOperation("save").isSuccess());
        // Save writes to MemoryStore, where a filter on the entry field itemvalue = 5 finds the
        // one saved config.
        assertEquals(1, MemoryStore.query("wtp_qtgenconfig",
                Collections.singletonList(new QFilter("entryentity.itemvalue", "=", 5)), null).size());
    }

    @Test
    public void addNeedsEffectiveDateAndQuotaType() {
        // Each missing field blocks "add": first bsed, then qttype. The two messages arrive in
        // that order, and no dialog is opened.
        model.setValue("bsed", null);
        assertFalse(view.invokeOperation("add").isSuccess());
        model.setValue("bsed", date("2024-01-01"));
        assertFalse(view.invokeOperation("add").isSuccess());
        assertEquals(Arrays.asList("请按要求填写“生效日期”。", "请先选择“定额类型”。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void changingTypeAsksFirstAndCancelRestoresTheOldType() {
        addRuleOfTypeA();
        // With a row present, changing the type asks first. Meanwhile isgendetails already follows
        // the new type, and Cancel restores TYPE_A, its visibility and the row.
        model.setValue("qttype", TYPE_B);
        assertEquals(Boolean.TRUE, view.getVisible("isgendetails"));
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(TYPE_A, model.getDataEntity().getLong("qttype.id"));
        assertEquals(Boolean.FALSE, view.getVisible("isgendetails"));
        assertEquals(1, model.getEntryRowCount("entryentity"));

        model.setValue("qttype", TYPE_B);
        // Yes clears the rows. The switch back to TYPE_A at 333 finds no rows and does not ask, so
        // the question was shown twice in all.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, model.getEntryRowCount("entryentity"));
        model.setValue("qttype", TYPE_A);
        assertEquals(2, Collections.frequency(view.getNotifications(), "更换定额类型将清空已配置的生成规则，是否继续？"));
    }

    @Test
    public void conversionFieldsAreShownAndRequiredByTheirSwitches() {
        // transferorg "1" makes convert required, but convertime stays hidden until gencondition
        // is "1". Switching to TYPE_B hides convert and drops the requirement on conditionconvert.
        model.setValue("transferorg", "1");
        assertEquals(Boolean.TRUE, view.getMustInput("convert"));
        assertEquals(Boolean.FALSE, view.getVisible("convertime"));
        model.setValue("gencondition", "1");
        assertEquals(Boolean.TRUE, view.getVisible("conditionconvert"));
        assertEquals(Boolean.TRUE, view.getMustInput("convertime"));
        model.setValue("qttype", TYPE_B);
        assertEquals(Boolean.FALSE, view.getVisible("convert"));
        assertEquals(Boolean.FALSE, view.getMustInput("conditionconvert"));
    }

    @Test
    public void editOverwritesTheChosenRowAndSeeOpensReadOnly() {
        addRuleOfTypeA();
        addRuleOfTypeA();
        // "modifyentry" opens the dialog with the current row's values, and "sure" writes back
        // only to that row, so row 0 keeps 5 and row 1 shows 7.
        model.setEntryCurrentRowIndex("entryentity", 1);
        view.invokeOperation("modifyentry");
        FormView detail = view.getLastChild();
        assertEquals(new BigDecimal("5"), detail.getModel().getValue("itemvalue"));
        detail.getModel().setValue("itemvalue", new BigDecimal("7"));
        detail.click("sure");
        assertEquals("5天", model.getValue("resultshow", 0));
        assertEquals("7天", model.getValue("resultshow", 1));

        // "see" opens the dialog in VIEW status with its close button shown.
        view.invokeOperation("see");
        assertEquals(OperationStatus.VIEW, view.getLastChild().getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, view.getLastChild().getVisible("close"));
    }

    /**
     * Rows are written directly into the entry, bypassing the dialog.
     */
    private void addRow(String conditionFilter) {
        int row = model.createNewEntryRow("entryentity");
        model.setValue("attitem", OT_HOUR, row);
        model.setValue("resultattitem", TX_GEN, row);
        model.setValue("maxattitem", TX_MAX, row);
        model.setValue("enjoyattitem", QuotaTestData.NJ_OWN, row);
        model.setValue("usableattitem", QuotaTestData.NJ_DAY, row);
        model.setValue("conditionfilter", conditionFilter, row);
    }

    private boolean savesDynamicRows(String first, String second) {
        // Clearing the entry first means each call compares exactly these two rows.
        model.deleteEntryData("entryentity");
        addRow(first);
        addRow(second);
        return view.invokeOperation("save").isSuccess();
    }

    @Test
    public void saveRejectsTheSameItemUnderAnEquivalentCondition() {
        model.setValue("qttype", TYPE_B);
        // Two unconditioned rows on OT_HOUR clash, and the message names "不限" and the item.
        assertFalse(savesDynamicRows(null, null));
        assertTrue(view.getNotifications().contains(
                "当前场景条件下不限，加班小时的已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。"));
        // The same terms in another order clash under "and" and under "or", and also when the
        // bracketed group is reordered before the same trailing "and" term.
        assertFalse(savesDynamicRows(condition("T01 age > 30 and", "T02 workage > 5"),
                condition("T01 workage > 5 and", "T02 age > 30")));
        assertFalse(savesDynamicRows(condition("T01 age > 30 or", "T02 workage > 5"),
                condition("T01 workage > 5 or", "T02 age > 30")));
        assertFalse(savesDynamicRows(condition("(T01 age > 30 or", "T02) workage > 5 and", "T03 companyage > 1"),
                condition("(T01 workage > 5 or", "T02) age > 30 and", "T03 companyage > 1")));
        // A conditioned row next to an unconditioned one saves, and so do the same terms joined by
        // "or" in one row and "and" in the other.
        assertTrue(savesDynamicRows(condition("T01 age > 30"), null));
        assertTrue(savesDynamicRows(condition("T01 age > 30 or", "T02 workage > 5"),
                condition("T01 age > 30 and", "T02 workage > 5")));
    }

    @Test
    public void saveRejectsOneItemInTwoRolesOfARow() {
        addRuleOfTypeA();
        // NJ_GEN is already the row's resultattitem. The save message numbers rows from 1, so row
        // 0 is "#1".
        model.setValue("enjoyattitem", NJ_GEN, 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("分录中#1,“定额享有时长”、“定额生成时长”不能为同一个考勤项目。",
                view.getNotifications().get(view.getNotifications().size() - 1));
    }

    @Test
    public void storedRowsShowTheirTextsAndANewVersionStartsEmpty() {
        addRuleOfTypeA();
        // The condition is set straight on the row, and pk is read after save to reopen the stored
        // record.
        model.setValue("conditionfilter", condition("T01 age >= 18"), 0);
        view.invokeOperation("save");
        Object pk = model.getDataEntity().getPkValue();

        FormView stored = HostTestSupport.openForm("wtp_qtgenconfig", OperationStatus.EDIT, pk);
        // On opening, the display texts are rebuilt from the stored items and condition, yet
        // getDataChanged stays false, so filling them does not mark the form as changed.
        assertEquals("【age】大于等于“18”", stored.getModel().getValue("conditionfiltershow", 0));
        assertEquals("生成：年假生成天数；享有：年假享有天数；可用：年假可用天数", stored.getModel().getValue("attitemshow", 0));
        assertFalse(stored.getModel().getDataChanged());

        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_qtgenconfig");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(pk);
        // The same pk opened with this his_action starts with no rule rows.
        param.setCustomParam("his_action", "open_insert_new_data_page");
        assertEquals(0, Host.open(param, null, null).getModel().getEntryRowCount("entryentity"));
    }
}

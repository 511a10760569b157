/*
 * Covers the attendance rule form and the calculation dialog that adds, copies and edits its
 * attendruleentity rows. setUp seeds the store and opens a new rule for org 100. fillHead fills
 * the header fields a save or addrow needs. Rows are added with addrow: the dialog gets the name
 * and date condition, and its save writes them back into the parent row. The static helpers range
 * and addRow are plain functions over a given view.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttendRuleEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfig.json");
        view = HostTestSupport.openForm("wtp_attendrule", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("createorg", 100L);
    }

    /** A date range condition on the day: one comparison with a date. */
    static String range(String operator, String date) {
        // displayParam supplies the bracketed label in the row description: range("<=",
        // "2024-06-30") is expected to read 【日期】小于等于2024-06-30 once saved.
        return "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"date\",\"displayParam\":\"日期\",\"operators\":\""
                + operator + "\",\"value\":\"" + date + "\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";
    }

    /** Opens the add-row dialog, fills it and saves; returns the dialog. */
    static FormView addRow(FormView view, String name, String range) {
        // The caller must set the effective date first, since addrow without one is refused with a
        // notification and no new dialog is made.
        view.invokeOperation("addrow");
        FormView dialog = view.getLastChild();
        dialog.getModel().setValue("calculatename", name);
        ((TargetCondition) dialog.getControl("daterangeconditionap")).setValue(range);
        dialog.invokeOperation("save");
        return dialog;
    }

    /**
     * The header is filled with effective date 2024-01-01 and time rule 1010 and day rule 1030.
     * The configuration id is chosen per test: 301 is accepted, and 302 is refused as taking
     * effect after that date.
     */
    private void fillHead(long config) {
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("attendconfigrule", config);
        model.setValue("attendancetimerule", 1010L);
        model.setValue("attendancedayrule", 1030L);
    }

    @Test
    public void addsRowsThroughTheCalculationDialogAndSaves() {
        // The first addrow has no date and is refused. A new rule already carries 1020 as its
        // original attendance item rule.
        view.invokeOperation("addrow");
        assertTrue(view.getNotifications().contains("请按要求填写“生效日期”。"));
        assertEquals(1020L, model.getDataEntity().getLong("originalattitemrule.id"));
        fillHead(301L);
        view.invokeOperation("addrow");
        FormView dialog = view.getLastChild();
        // The dialog receives the parent's date as a formatted string parameter and copies time
        // rule 1010 from the header.
        assertEquals("2024-01-01 00:00:00", dialog.getFormShowParameter().getCustomParam("bsed"));
        assertEquals(1010L, dialog.getModel().getDataEntity().getLong("attendancetime.id"));
        dialog.getModel().setValue("calculatename", "上半年");
        dialog.itemClick("advcontoolbarap", "newentryap", null);
        // Selecting record 401 in the new entry row is expected to fill its attendance item 201.
        dialog.selectF7(Collections.singletonList(401L));
        assertEquals(201L, dialog.getModel().getEntryEntity("entryentity").get(0).getLong("attitem.id"));
        ((TargetCondition) dialog.getControl("daterangeconditionap")).setValue(range("<=", "2024-06-30"));
        assertTrue(dialog.invokeOperation("save").isSuccess());
        dialog.close();

        // Closing the dialog after its save has written the name, the condition description and
        // the selected record 401 into row 0.
        DynamicObject row = model.getEntryEntity("attendruleentity").get(0);
        assertEquals("上半年", row.getLocaleString("calculatename").getLocaleValue());
        assertEquals("【日期】小于等于2024-06-30", row.getString("daterangedesc"));
        assertEquals(401L, row.getDynamicObjectCollection("attcustimes").get(0).getLong("fbasedataid.id"));
        assertTrue(view.invokeOperation("save").isSuccess());
        // Reloading the saved rule from the store proves the row was persisted, not just kept in
        // the model.
        assertEquals(1, MemoryStore.load("wtp_attendrule", model.getDataEntity().getPkValue())
                .getDynamicObjectCollection("attendruleentity").size());
    }

    @Test
    public void saveRefusesRulesEffectiveAfterTheDateOrWithoutDate() {
        fillHead(302L);
        // Configuration 302 takes effect too late. Clearing the configuration instead gives a
        // different message, because no earliest effective date can be found.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("应出勤配置应早于生效日期。"));
        model.setValue("attendconfigrule", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("无法获取应出勤配置最早生效日期"));
    }

    @Test
    public void saveWithoutDateAndEditWithoutRowAreRefused() {
        fillHead(301L);
        model.setValue("bsed", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("请按要求填写“生效日期”。"));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // With the date restored, editrow is still refused because no row is selected.
        assertFalse(view.invokeOperation("editrow").isSuccess());
        assertTrue(view.getNotifications().contains("请选择要执行的数据。"));
    }

    @Test
    public void copyNeedsOneSelectedRowAndEditWritesBackToTheCurrentRow() {
        fillHead(301L);
        addRow(view, "上半年", range("<=", "2024-06-30")).close();
        addRow(view, "下半年", range(">", "2024-06-30")).close();
        EntryGrid grid = view.getControl("attendruleentity");
        // copyrow needs exactly one selected row: no selection and two selected rows are refused,
        // each with its own message.
        view.invokeOperation("copyrow");
        assertTrue(view.getNotifications().contains("请选择要执行的数据。"));
        grid.selectRows(0, 1);
        view.invokeOperation("copyrow");
        assertTrue(view.getNotifications().contains("请选择一条数据复制。"));
        grid.selectRows(0);
        view.invokeOperation("copyrow");
        // The copy keeps the date condition and its description but starts with an empty name.
        FormView copy = view.getLastChild();
        assertNull(copy.getModel().getValue("calculatename"));
        assertEquals("【日期】小于等于2024-06-30", copy.getModel().getValue("daterangedesc"));

        // editrow takes the current row index and passes it on as rowindex. Saving then overwrites
        // row 1 instead of adding a row, so the count stays at 2.
        model.setEntryCurrentRowIndex("attendruleentity", 1);
        view.invokeOperation("editrow");
        FormView edit = view.getLastChild();
        assertEquals(1, (int) edit.getFormShowParameter().getCustomParam("rowindex"));
        edit.getModel().setValue("calculatename", "全年下半段");
        assertTrue(edit.invokeOperation("save").isSuccess());
        edit.close();
        assertEquals(2, model.getEntryEntity("attendruleentity").size());
        assertEquals("全年下半段", model.getEntryEntity("attendruleentity").get(1).getLocaleString("calculatename").getLocaleValue());
        // deleterow removes the current row, index 1, leaving one row.
        view.invokeOperation("deleterow");
        assertTrue(view.getNotifications().contains("删除成功"));
        assertEquals(1, model.getEntryEntity("attendruleentity").size());

        // Clicking the name on row 0 opens the dialog read-only, with the row passed as a JSON
        // model parameter that includes attcustimes.
        view.hyperLinkClick("calculatename", 0);
        assertEquals(OperationStatus.VIEW, view.getLastChild().getFormShowParameter().getStatus());
        assertTrue(((JSONObject) view.getLastChild().getFormShowParameter().getCustomParam("model")).containsKey("attcustimes"));
    }
}

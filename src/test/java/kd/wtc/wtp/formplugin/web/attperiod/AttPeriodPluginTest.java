/*
 * Checks the attendance period form, the batch add dialog opened from its toolbar and the tips
 * page that reports the result, on seeded periods 301 and 303 or on new ones. Most tests open a
 * period in edit status and click maintain, after which batchgenerate opens the dialog. The
 * dialog's donothing-batch-add builds period rows from a begin date and a count, puts them at the
 * top of the form's entry and shows the tips page. Closing the tips page also closes the dialog.
 * Other tests cover save checks on the loop fields, the code prefix, overlapping dates and which
 * entry rows may be deleted.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The attendance period form, its batch add dialog and the dialog's result page.
 */
public class AttPeriodPluginTest {

    /**
     * Set by open or directly by a test, and shared by the helpers and the assertions within that
     * one test.
     */
    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attperiod.json");
    }

    private void open(long pk) {
        view = HostTestSupport.openForm("wtp_attperiod", OperationStatus.EDIT, pk);
        model = view.getModel();
        // Each test that uses this helper starts in maintenance, where the checks below find
        // maintain hidden and batchgenerate shown.
        view.itemClick("advcontoolbarap2", "maintain", null);
    }

    /** Opens the batch add dialog from the maintained period and generates from the date. */
    private FormView batchAdd(String beginDate, long number) {
        view.itemClick("advcontoolbarap2", "batchgenerate", null);
        FormView dialog = view.getLastChild();
        dialog.getModel().setValue("periodbegindate", MemoryStore.parseDate(beginDate));
        dialog.getModel().setValue("number", number);
        // Returns the dialog, not the tips page; the tips page, when one opens, is the dialog's
        // last child.
        dialog.invokeOperation("donothing-batch-add");
        return dialog;
    }

    @Test
    public void auditedPeriodIsMaintainedThenBatchAddedAndSaved() {
        open(301);
        assertEquals(Boolean.FALSE, view.getEnable("looptype"));
        assertEquals(Boolean.FALSE, view.getVisible("maintain"));
        assertEquals(Boolean.TRUE, view.getVisible("batchgenerate"));
        // Period 301 already holds KQ202401 and KQ202402, so a begin of 2024-03-01 with count 2
        // adds KQ202403 and KQ202404 on top, four rows in all.
        FormView dialog = batchAdd("2024-03-01", 2);
        FormView tips = dialog.getLastChild();
        assertEquals("wtp_attperiodbatchaddtips", tips.getFormShowParameter().getFormId());
        assertEquals(Boolean.FALSE, tips.getVisible("failflex"));
        assertEquals("生成期间数量：2", tips.getModel().getValue("numStr"));
        tips.close();
        assertTrue(dialog.isClosed());
        DynamicObjectCollection rows = model.getEntryEntity("attperiodentry");
        assertEquals(4, rows.size());
        assertEquals("KQ202404", rows.get(0).getString("periodcode"));
        assertEquals("2024-04-30", Host.text(rows.get(0).getDate("enddate")));
        // KQ202404 runs 2024-04-01 to 2024-04-30, so totaldays is 30.
        assertEquals(30, rows.get(0).getInt("totaldays"));
        assertEquals("KQ202403", rows.get(1).getString("periodname"));
        // New rows take ascription 201.
        assertEquals(201L, rows.get(1).getLong("mhsa.id"));
        assertTrue(view.invokeOperation("save").isSuccess());
        // Saving writes all four rows back to the store.
        assertEquals(4, MemoryStore.load("wtp_attperiod", 301).getDynamicObjectCollection("attperiodentry").size());
    }

    @Test
    public void batchAddRefusesAZeroCountAndABeginOffTheStartDay() {
        open(301);
        FormView dialog = batchAdd("2024-03-05", 0);
        List<String> errors = dialog.getNotifications();
        // Both errors are reported together: count 0, and a begin on the 5th when 301's periods
        // start on the 1st; no tips page opens.
        assertEquals("生成期间数不能小于等于0。", errors.get(0));
        assertEquals("期间开始生成日期与期间起始日不符。", errors.get(1));
        assertEquals(null, dialog.getLastChild());
        dialog.getModel().setValue("periodbegindate", MemoryStore.parseDate("2023-12-01"));
        // In this dialog the mhsa F7 offers only ascription 201.
        assertTrue(dialog.openF7("mhsa", 0).stream().allMatch(r -> r.getLong("id") == 201L));
    }

    @Test
    public void batchAddReportsAGapAndAnOverlapOnTheFailurePage() {
        open(301);
        // A begin of 2024-05-01 leaves March and April empty after KQ202402 (2024/02/01 to
        // 2024/02/29), so the batch fails as not continuous; a begin of 2024-02-01 overlaps
        // KQ202402 instead.
        FormView tips = batchAdd("2024-05-01", 1).getLastChild();
        assertEquals(Boolean.FALSE, tips.getVisible("successflex"));
        assertEquals("该批次生成失败", tips.getModel().getValue("failtitle"));
        assertTrue(Host.drain().stream().anyMatch(l -> l.contains("不连续的首考勤期间：")
                && l.contains("KQ202402,2024/02/01-2024/02/29。")));
        FormView overlap = batchAdd("2024-02-01", 1).getLastChild();
        assertEquals(Boolean.FALSE, overlap.getVisible("successflex"));
        assertTrue(Host.drain().stream().anyMatch(l -> l.contains("重叠的考勤期间：") && l.contains("KQ202402")));
        overlap.close();
        // Neither failed batch adds rows, and the entry keeps its two.
        assertEquals(2, model.getEntryRowCount("attperiodentry"));
    }

    @Test
    public void halfMonthLoopGeneratesTwoPeriodsAMonth() {
        open(303);
        assertEquals(Boolean.TRUE, view.getMustInput("secondperioddate"));
        // In 2024, February's second half ends on the 29th; rows come newest first, with codes
        // like BY20240202 for 2024-02-16 to 2024-02-29.
        batchAdd("2024-01-16", 3).getLastChild().close();
        DynamicObjectCollection rows = model.getEntryEntity("attperiodentry");
        assertEquals("2024-02-16", Host.text(rows.get(0).getDate("begindate")));
        assertEquals("2024-02-29", Host.text(rows.get(0).getDate("enddate")));
        assertEquals("2024-02-01", Host.text(rows.get(1).getDate("begindate")));
        assertEquals("2024-02-15", Host.text(rows.get(1).getDate("enddate")));
        assertEquals("BY20240202", rows.get(0).getString("periodcode"));
        assertEquals("BY20240201", rows.get(1).getString("periodcode"));
        assertEquals("BY20240101", rows.get(2).getString("periodcode"));
        assertEquals(Boolean.FALSE, view.getEnable("looptype"));
    }

    @Test
    public void newPeriodNeedsItsLoopFieldsAndValidDaysToSave() {
        view = HostTestSupport.openForm("wtp_attperiod", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("defaultmhsa", 201L);
        assertTrue(!view.invokeOperation("save").isSuccess());
        assertEquals("请填写“期间起始日”。", view.getNotifications().get(0));
        // Loop type C makes perioddays required. Setting 1000, outside 1 to 999, posts a message,
        // and save keeps failing until the value is 7.
        model.setValue("looptype", "C");
        assertEquals(Boolean.TRUE, view.getMustInput("perioddays"));
        model.setValue("loopbegindate", MemoryStore.parseDate("2024-01-01"));
        model.setValue("perioddays", 1000L);
        assertEquals("期间天数请输入1-999的正整数。", view.getNotifications().get(1));
        assertTrue(!view.invokeOperation("save").isSuccess());
        model.setValue("perioddays", 7L);
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    /** Saves a new monthly period with the start day and opens it again. */
    private void openSavedMonthlyPeriod(String startDay) {
        view = HostTestSupport.openForm("wtp_attperiod", OperationStatus.ADDNEW, null);
        view.getModel().setValue("defaultmhsa", 201L);
        // perioddate holds the start day as text, here "5" or "30".
        view.getModel().setValue("perioddate", startDay);
        assertTrue(view.invokeOperation("save").isSuccess());
        // Reopening by the saved primary key shows whether the start day survives a round trip
        // through the store.
        view = HostTestSupport.openForm("wtp_attperiod", OperationStatus.EDIT, view.getModel().getDataEntity().getPkValue());
        model = view.getModel();
    }

    @Test
    public void savedMonthlyPeriodReopensWithItsStartDay() {
        openSavedMonthlyPeriod("5");
        assertEquals("5", model.getValue("perioddate"));
        view.itemClick("advcontoolbarap2", "batchgenerate", null);
        assertEquals("wtp_attperiodbatchadd", view.getLastChild().getFormShowParameter().getFormId());
    }

    @Test
    public void monthlyPeriodsStartOnTheirDayAgainAfterFebruary() {
        // From 2024-01-30 the second period runs 2024-02-29 to 2024-03-29, and the third starts on
        // the 30th again, so a short February moves one period's start but not the next.
        openSavedMonthlyPeriod("30");
        batchAdd("2024-01-30", 3).getLastChild().close();
        DynamicObjectCollection rows = model.getEntryEntity("attperiodentry");
        assertEquals("2024-02-29", Host.text(rows.get(1).getDate("begindate")));
        assertEquals("2024-03-29", Host.text(rows.get(1).getDate("enddate")));
        assertEquals("2024-03-30", Host.text(rows.get(0).getDate("begindate")));
    }

    @Test
    public void invalidPrefixIsClearedAndOverlappingRowsStopTheBatchAdd() {
        open(301);
        model.setValue("nameprefix", "K Q");
        // A prefix with a space is rejected: the field is reset to empty and a message about the
        // code prefix is posted.
        assertEquals("", model.getValue("nameprefix"));
        assertTrue(view.getNotifications().get(0).contains("编码前缀"));
        // Ending KQ202401 on 2024-02-10 makes it overlap KQ202402, and while rows overlap,
        // batchgenerate opens no dialog.
        model.setValue("enddate", MemoryStore.parseDate("2024-02-10"), 1);
        assertTrue(view.getNotifications().get(1).contains("日期重叠"));
        view.itemClick("advcontoolbarap2", "batchgenerate", null);
        assertEquals(null, view.getLastChild());
    }

    @Test
    public void newBlankRowIsDeletedWithoutAsking() {
        open(301);
        view.invokeOperation("newentry");
        // newentry inserts a blank row at index 0; deleting it asks nothing and leaves the two
        // saved rows with KQ202402 first.
        assertEquals("", model.getValue("periodname", 0));
        model.deleteEntryRow("attperiodentry", 0);
        assertEquals(2, model.getEntryRowCount("attperiodentry"));
        assertEquals("KQ202402", model.getValue("periodname", 0));
    }

    @Test
    public void entryRowsInUseOrLockedAreNotDeleted() {
        open(301);
        // While wtp_perattperiod records exist, deleting KQ202401 is refused with a message naming
        // it; removing all those records lifts the refusal.
        model.deleteEntryRow("attperiodentry", 1);
        assertTrue(view.getNotifications().get(0).contains("KQ202401"));
        assertEquals(2, model.getEntryRowCount("attperiodentry"));
        MemoryStore.delete("wtp_perattperiod", null);
        DynamicObject locked = model.getEntryEntity("attperiodentry").get(0);
        // A row with quotestatus true is refused as locked, while the other row is deleted after a
        // Yes answer.
        locked.set("quotestatus", true);
        model.deleteEntryRow("attperiodentry", 0);
        assertEquals("不能删除已经被锁定的考勤期间。", view.getNotifications().get(1));
        model.deleteEntryRow("attperiodentry", 1);
        view.answerConfirm(kd.bos.form.MessageBoxResult.Yes);
        assertEquals(1, model.getEntryRowCount("attperiodentry"));
    }

    @Test
    public void aConfirmedDeletionLeavesTheNextOneChecked() {
        open(301);
        batchAdd("2024-03-01", 1).getLastChild().close();
        // The Yes removes the batch-added KQ202403. The next delete, of KQ202401, is still checked
        // against wtp_perattperiod and refused, so two rows remain.
        model.deleteEntryRow("attperiodentry", 0);
        view.answerConfirm(kd.bos.form.MessageBoxResult.Yes);
        model.deleteEntryRow("attperiodentry", 1);
        assertEquals(2, model.getEntryRowCount("attperiodentry"));
    }
}

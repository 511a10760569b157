/*
 * Each test seeds the store through AttFileBaseTestSupport and opens a form with a parameter JSON.
 * Some forms also get a chain of parent form ids. The tests then set fields, open lookups, answer
 * confirmations and read the store. Fields filled from a chosen person or service record are
 * checked by id. Saves that need confirmation are finished by answerConfirm or by returning data
 * from the dialog.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;

/**
 * The attendance file form: its shared plug-in, core data edit behind the licence check,
 * the modify edit, the adjust dialog and the related-form header.
 */
public class AttFileBaseEditTest {

    @Before
    public void setUp() {
        AttFileBaseTestSupport.seed();
    }

    private static long id(FormView view, String key) {
        // 0 stands for an empty field, so tests can compare a long even when nothing was filled.
        DynamicObject value = (DynamicObject) view.getModel().getValue(key);
        return value == null ? 0L : value.getLong("id");
    }

    @Test
    public void commonPluginLimitsEmployeeGroupsAndBringsTheWorkPlaceTimeZone() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.ADDNEW, null, "{}");
        // The employee group lookup offers only 51 and 52. Workplace 62 brings time zone 82, and
        // clearing the workplace clears the time zone.
        assertEquals(Arrays.asList(51L, 52L), AttFileBaseTestSupport.ids(view.openF7("empgroup", 0)));
        view.getModel().setValue("workplace", 62L);
        assertEquals(82L, id(view, "timezone"));
        view.getModel().setValue("workplace", null);
        assertNull(view.getModel().getValue("timezone"));
    }

    @Test
    public void licenceCheckRefusesThePersonSoNothingIsLoaded() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.ADDNEW, null, "{}");
        // Person 5001 fails the licence check, so person stays empty. The position lookup then
        // returns null with a second message asking for the person first.
        view.getModel().setValue("selectperson", 5001L);
        assertEquals("未获取到有效的许可，无法使用该功能。", view.getNotifications().get(0));
        assertEquals(0L, id(view, "person"));
        assertNull(view.openF7("position", 0));
        assertEquals("请先选择考勤人员。", view.getNotifications().get(1));
    }

    @Test
    public void serviceRecordFillsTheFileAndSaveAsksAboutTheOtherOrgFile() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.EDIT, 701L, "{}");
        assertNull(view.openF7("position", 0));
        // The position lookup returns null but opens a list child of service records 3001 and
        // 3002. Its rows are read only when the last child is that list.
        assertEquals(Arrays.asList(3001L, 3002L), AttFileBaseTestSupport.ids(view.getLastChild() instanceof kd.bos.mvc.list.ListView
                ? ((kd.bos.mvc.list.ListView) view.getLastChild()).getRows() : Collections.emptyList()));
        // Record 3002 is expected to fill admin org 72, position 92, org 100001 and start date
        // 2024-06-01. It also reports an existing valid file F004 in the other org.
        view.getModel().setValue("depempf7", 3002L);
        assertEquals(72L, id(view, "adminorg"));
        assertEquals(92L, id(view, "position"));
        assertEquals(100001L, id(view, "org"));
        assertEquals("2024-06-01", kd.hr.hbp.common.util.HRDateTimeUtils.format(
                (java.util.Date) view.getModel().getValue("bsed"), "yyyy-MM-dd"));
        assertTrue(view.getNotifications().contains("该人员在考勤管理组织“分部”已存在有效档案“F004”，不能重复新增。"));
        // Going back to 3001 restores org 100000. The save stops at a confirmation, and Yes
        // persists admin org 71.
        view.getModel().setValue("depempf7", 3001L);
        assertEquals(100000L, id(view, "org"));
        assertFalse(view.invokeOperation("save").isSuccess());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(71L, MemoryStore.load("wtp_attfilebase", 701L).getLong("adminorg.id"));
    }

    @Test
    public void clearingTheServiceRecordKeepsTheFile() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.EDIT, 701L, "{}");
        view.getModel().setValue("depempf7", 3002L);
        // Clearing the service record after choosing 3002 keeps the fields it filled, so the admin
        // org is still 72.
        view.getModel().setValue("depempf7", null);
        assertEquals(72L, id(view, "adminorg"));
    }

    @Test
    public void modifyRefusesAVersionEndingAfterTheFile() {
        DynamicObject file = MemoryStore.load("wtp_attfilebase", 701L);
        // The file's end is set to 2024-12-31 in the store before the modify form opens. A version
        // ending 2025-06-30 is then refused with that range quoted.
        file.set("enddate", MemoryStore.parseDate("2024-12-31"));
        MemoryStore.save(file);
        FormView view = AttFileBaseTestSupport.open("wtp_attfilemodify", OperationStatus.EDIT, 7011L,
                "{\"operation\": \"edit\", \"attfileid\": 7011, \"boid\": 701, \"optype\": \"addversion\"}");
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-07-01"));
        view.getModel().setValue("bsled", MemoryStore.parseDate("2025-06-30"));
        view.invokeOperation("save");
        assertTrue(view.getNotifications().contains("生效日期需在档案的开始日期2024-01-01至结束日期2024-12-31之间。"));
    }

    @Test
    public void modifyRefusesAVersionOutsideTheFileAndSavesAfterTheDialog() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilemodify", OperationStatus.EDIT, 7011L,
                "{\"operation\": \"edit\", \"attfileid\": 7011, \"boid\": 701, \"optype\": \"addversion\"}");
        // A new version starts with no date. 2023-06-01 falls before the file start 2024-01-01,
        // and the message quotes 2999-12-31 as the end.
        assertNull(view.getModel().getValue("bsed"));
        view.getModel().setValue("bsed", MemoryStore.parseDate("2023-06-01"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("生效日期需在档案的开始日期2024-01-01至结束日期2999-12-31之间。", view.getNotifications().get(0));
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-07-01"));
        // An end before the start is refused as the second message. With the end cleared, the save
        // opens wtbs_confirmdlg, and returning Yes to the parent saves 2024-07-01 on file 7011.
        view.getModel().setValue("bsled", MemoryStore.parseDate("2023-07-01"));
        view.invokeOperation("save");
        assertEquals("失效日期不能早于生效日期。", view.getNotifications().get(1));
        view.getModel().setValue("bsled", null);
        view.invokeOperation("save");
        FormView dialog = view.getLastChild();
        assertEquals("wtbs_confirmdlg", dialog.getFormShowParameter().getFormId());
        dialog.returnDataToParent("Yes");
        dialog.close();
        assertEquals(MemoryStore.parseDate("2024-07-01"), MemoryStore.load("wtp_attfilebase", 7011L).getDate("bsed"));
    }

    @Test
    public void adjustRevisesThePositionThroughTheServiceRecords() {
        // The three extra form ids open the adjust form under a chain of parents, which the test
        // walks back up three levels to reach the file form.
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebaseadjust", OperationStatus.ADDNEW, null,
                "{\"cache_boid\": 701, \"cache_type\": \"revisefile\", \"selectattfileversionid\": 701}",
                "wtp_attfileview", "wtp_attfiletab", "wtp_attfilecard");
        // For revisefile the org field is hidden, and OK is refused until a position is chosen.
        assertEquals(Boolean.FALSE, view.getVisible("org"));
        assertFalse(view.invokeOperation("btnok").isSuccess());
        assertEquals("请选择岗位。", view.getNotifications().get(0));
        view.openF7("position", 0);
        // The position lookup lists only service record 3001. Picking it sets position 91, and OK
        // then closes the dialog and opens wtp_attfileheader on the file form.
        assertEquals(Collections.singletonList(3001L),
                AttFileBaseTestSupport.ids(((kd.bos.mvc.list.ListView) view.getLastChild()).getRows()));
        view.selectF7(Collections.singletonList(3001L));
        assertEquals(91L, id(view, "position"));
        assertTrue(view.invokeOperation("btnok").isSuccess());
        assertTrue(view.isClosed());
        FormView file = (FormView) view.getParentView().getParentView().getParentView();
        assertEquals("wtp_attfileheader", file.getLastChild().getFormShowParameter().getFormId());
    }

    @Test
    public void adjustOffersOnlyOtherOrgsAndNeedsThePermissionItem() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebaseadjust", OperationStatus.ADDNEW, null,
                "{\"cache_boid\": 701, \"cache_type\": \"unknown\"}", "wtp_attfileview", "wtp_attfiletab", "wtp_attfilecard");
        // With an unknown type the org lookup offers only 100001, and OK is expected to fail.
        assertEquals(Collections.singletonList(100001L), AttFileBaseTestSupport.ids(view.openF7("org", 0)));
        assertFalse(view.invokeOperation("btnok").isSuccess());
    }

    @Test
    public void relatedFormShowsThePersonInItsCaptionAndOpensTheHeader() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilerelate", OperationStatus.ADDNEW, null,
                "{\"customvariables\": {\"name\": \"张三\"}, \"currentObjectPKId\": \"701\"}");
        // The caption ends with the person's name, and the child header receives the relation 8001
        // as empposorgrel.
        assertEquals("考勤档案关联信息-张三", view.getFormShowParameter().getCaption());
        assertEquals(Long.valueOf(8001L), view.getLastChild().getFormShowParameter().getCustomParam("empposorgrel"));
        Host.drain();
    }

    @Test
    public void fileFormRequiresTheCardOfAPunchModeAndChecksItIsFree() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.ADDNEW, null, "{}");
        // On a new file the person is mandatory and the service record is disabled. With
        // saveschedule on, the card is mandatory only in mode A.
        assertEquals(Boolean.TRUE, view.getMustInput("selectperson"));
        assertEquals(Boolean.FALSE, view.getEnable("depempf7"));
        view.getModel().setValue("saveschedule", true);
        view.getModel().setValue("mode", "B");
        assertEquals(Boolean.FALSE, view.getMustInput("card"));
        view.getModel().setValue("mode", "A");
        assertEquals(Boolean.TRUE, view.getMustInput("card"));
        view.getModel().setValue("card", "K002");
        // K002 is already used by another file and is refused. Turning saveschedule off clears the
        // card and drops the mandatory flag on the mode.
        assertEquals("考勤卡号“K002”已被其他考勤档案使用。", view.getNotifications().get(0));
        view.getModel().setValue("saveschedule", false);
        assertNull(view.getModel().getValue("card"));
        assertEquals(Boolean.FALSE, view.getMustInput("mode"));
    }

    @Test
    public void theCardOfThePersonsOtherFileIsAccepted() {
        // The seed ties person 601 to person index 6010 and gives file 704 card K004. Setting K004
        // on file 701 is expected to raise no notification.
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"hrpi_person\": [{\"id\": 601, \"personindexid\": 6010}],"
                + " \"wtp_cardschedule\": [{\"id\": 9104, \"attfileid\": 704, \"card\": \"K004\", \"iscurrentversion\": \"1\","
                + " \"datastatus\": \"1\"}]}"));
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.EDIT, 701L, "{}");
        view.getModel().setValue("card", "K004");
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    public void changingTheOrgAsksFirstAndNoPutsItBack() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.ADDNEW, null, "{}");
        // Org 100000 offers plan 31. Changing the org asks first: No restores the org and keeps
        // the plan, and Yes applies the new org and clears the plan.
        view.getModel().setValue("org", 100000L);
        assertEquals(Collections.singletonList(31L), AttFileBaseTestSupport.ids(view.openF7("attendplan", 0)));
        view.getModel().setValue("attendplan", 31L);
        view.getModel().setValue("org", 100001L);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(100000L, id(view, "org"));
        assertEquals(31L, id(view, "attendplan"));
        view.getModel().setValue("org", 100001L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(100001L, id(view, "org"));
        assertNull(view.getModel().getValue("attendplan"));
    }

    @Test
    public void savedFileOpenedReadOnlyShowsItsDetailPageInstead() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.VIEW, 701L, "{}");
        // Opening a saved file in VIEW closes this form and opens wtp_attfiledetail for the same
        // primary key.
        assertTrue(view.isClosed());
        assertEquals("wtp_attfiledetail", view.getLastChild().getFormShowParameter().getFormId());
        assertEquals(701L, view.getLastChild().getFormShowParameter().getPkId());
    }

    @Test
    public void aLaterServiceRecordOfAnEmployeeWithoutAFileOffersTheFirstOne() {
        FormView view = AttFileBaseTestSupport.open("wtp_attfilebase", OperationStatus.EDIT, 701L, "{}");
        // Person 5002 with the later record 3002 gets a warning about the entry date 2024-01-01 as
        // the second message, and the admin org stays 71 until Yes is answered. Yes then switches
        // to the first record 3001, with relation 8001 and org 100000.
        view.getModel().setValue("selectperson", 5002L);
        view.getModel().setValue("depempf7", 3002L);
        assertTrue(view.getNotifications().get(1).startsWith("张三的入职日期为2024-01-01，执行本次新增后，将无法再基于2024-01-01至2024-05-31"));
        assertEquals(71L, id(view, "adminorg"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(3001L, id(view, "depempf7"));
        assertEquals(8001L, id(view, "empposorgrel"));
        assertEquals(100000L, id(view, "org"));
    }
}

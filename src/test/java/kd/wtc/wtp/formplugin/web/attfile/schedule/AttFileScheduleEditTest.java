/*
 * Edits schedule rows of seeded file 1001 through the schedule edit forms and checks the
 * confirmations, refusals, locks and stored values the plug-ins produce. Rule edits pass the file,
 * the row and the editrule operation as JSON custom parameters. A saverule that would leave an
 * uncovered period containing a bill stops with a question, and it saves only once that question
 * is answered Yes.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleEditTest {

    /**
     * Custom parameters for editing row 3001 of file 1001 as a non-base rule. isBaseSche is passed
     * as a string, not a boolean.
     */
    private static final String EDIT_RULE = "{\"attfileid\": 1001, \"rowid\": 3001, \"operation\": \"editrule\", \"isBaseSche\": \"false\"}";

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    /**
     * Formats a stored date as yyyy-MM-dd for comparison. A null value makes SimpleDateFormat
     * throw IllegalArgumentException.
     */
    private static String text(Object date) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void shorteningARuleOverABillAsksFirstThenSaves() {
        FormView edit = AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE);
        assertEquals(Boolean.FALSE, edit.getVisible("attfileid"));
        // The message names 2024-03-01~2024-06-30, so ending on 2024-02-29 leaves that period
        // uncovered. A bill inside it makes saverule fail and ask instead of saving.
        edit.getModel().setValue("enddate", MemoryStore.parseDate("2024-02-29"));
        assertFalse(edit.invokeOperation("saverule").isSuccess());
        assertEquals("张三（E001）的休假方案在2024-03-01~2024-06-30期间将不连续，且期间存在休假单据，是否继续？",
                edit.getNotifications().get(0));

        // Answering Yes stores the new end date and closes the form.
        edit.answerConfirm(MessageBoxResult.Yes);
        assertEquals("2024-02-29", text(MemoryStore.load("wtp_vpschedule", 3001L).getDate("enddate")));
        assertTrue(edit.isClosed());
    }

    @Test
    public void gapsWithoutBillsSaveAtOnceAndTwoGapsWithBillsAreBothNamed() {
        FormView edit = AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE);
        // Moving the start to 2024-04-01 leaves an earlier period with no bill in it, so saverule
        // succeeds without any notice.
        edit.getModel().setValue("startdate", MemoryStore.parseDate("2024-04-01"));
        assertTrue(edit.invokeOperation("saverule").isSuccess());
        assertTrue(edit.getNotifications().isEmpty());

        // Reseeds, then adds rule 3005 covering April and a bill dated 2024-05-10. Ending row 3001
        // in January then leaves two uncovered periods, each with a bill.
        AttFileTestData.seed();
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtp_vpschedule\": [{\"id\": 3005, \"boid\": 3005,"
                + " \"attfileid\": {\"id\": 1001}, \"startdate\": \"2024-04-01\", \"enddate\": \"2024-04-30\","
                + " \"busistatus\": \"1\"}], \"wtabm_vaapply\": [{\"id\": 9002, \"attperson\": {\"id\": 501},"
                + " \"startdate\": \"2024-05-10\", \"enddate\": \"2024-05-10\"}]}"));
        edit = AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE);
        edit.getModel().setValue("enddate", MemoryStore.parseDate("2024-01-31"));
        assertFalse(edit.invokeOperation("saverule").isSuccess());
        // Both periods are named in the one message, joined in date order.
        assertTrue(edit.getNotifications().get(0).contains("在2024-02-01~2024-03-31、2024-05-01~2024-06-30期间"));
    }

    @Test
    public void aCardOfAnotherFileIsRefusedAndAnOpenEndIsStoredAsTheMaximum() {
        // Opens a new base card row for file 1001.
        FormView edit = AttFileTestData.open("wtp_cardschedule", OperationStatus.ADDNEW, null,
                "{\"attfileid\": 1001, \"isBaseSche\": \"true\", \"isAddNew\": \"true\"}");
        // A card number held by another file is reported as soon as the field changes, and save
        // fails while that number stays.
        edit.getModel().setValue("card", "C200");
        assertEquals("考勤卡号“C200”已被其他考勤档案使用。", edit.getNotifications().get(0));
        edit.getModel().setValue("bsed", MemoryStore.parseDate("2025-01-01"));
        assertFalse(edit.invokeOperation("save").isSuccess());

        // With this file's own card the save passes. The end date left empty is stored as
        // 2999-12-31, and org 1 is filled in.
        edit.getModel().setValue("card", "C100");
        assertTrue(edit.invokeOperation("save").isSuccess());
        DynamicObject saved = MemoryStore.load("wtp_cardschedule", edit.getModel().getDataEntity().getPkValue());
        assertEquals("2999-12-31", text(saved.getDate("bsled")));
        assertEquals(1L, saved.getLong("org.id"));
    }

    @Test
    public void aRowOpenForEditIsLockedUntilItsFormCloses() {
        // Opening the same row for edit a second time closes the new form at once. Closing the
        // first form releases the lock, so a third open stays open.
        FormView first = AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE);
        FormView second = AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE);
        assertTrue(second.isClosed());
        first.close();
        assertFalse(AttFileTestData.open("wtp_vpschedule", OperationStatus.EDIT, 3001L, EDIT_RULE).isClosed());
    }

    @Test
    public void theFileChosenOnACrossFilePageGivesItsDatesAndOrgAndTheAppItsFileType() {
        FormView edit = AttFileTestData.open("wtp_cardschedule_dg", OperationStatus.ADDNEW, null,
                "{\"is_show_top_common_search\": true}");
        // On this cross-file page the start date is disabled.
        assertEquals(Boolean.FALSE, edit.getEnable("bsed"));
        // Under the default app the file F7 offers only type 1 files. Picking file 1003 fills
        // start 2023-06-01, the open end 2999-12-31 and org 2.
        List<DynamicObject> files = edit.openF7("attfileid", 0);
        assertTrue(files.stream().allMatch(f -> "1".equals(f.getString("type"))));
        edit.selectF7(java.util.Collections.singletonList(1003L));
        assertEquals("2023-06-01", text(edit.getModel().getValue("bsed")));
        assertEquals("2999-12-31", text(edit.getModel().getValue("bsled")));
        assertEquals(2L, edit.getModel().getDataEntity().getLong("org.id"));

        // Switching the app to wtabm restricts the F7 to type 2 files. Opening the F7 alone leaves
        // the card empty.
        edit.getFormShowParameter().setAppId("wtabm");
        assertTrue(edit.openF7("attfileid", 0).stream().allMatch(f -> "2".equals(f.getString("type"))));
        assertNull(edit.getModel().getValue("card"));
    }
}

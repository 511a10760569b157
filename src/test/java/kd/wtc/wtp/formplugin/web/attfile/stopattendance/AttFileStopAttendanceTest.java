/*
 * Covers stopping attendance on a file. The stop helper opens the file modification form in edit
 * status and sets an attendance tag and a start date. Saving then opens one of two things: a sized
 * dialog listing business data still pending in the period, or a plain confirm when there is none.
 * The stored attendance status stays "1" until the dialog's OK or a Yes answer, and becomes "0"
 * after. The last test opens the dialog directly with a businessData map to check row counts, jump
 * operations and refresh.
 */
package kd.wtc.wtp.formplugin.web.attfile.stopattendance;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F3;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport;

public class AttFileStopAttendanceTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    private static FormView stop(long file) {
        // Every stop test saves with the tag value and start date set here on an existing file in
        // edit status.
        FormView view = open("wtp_attfilemodify", OperationStatus.EDIT, file, params(), null);
        view.getModel().setValue("atttag", 502L);
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-07-01"));
        return view;
    }

    private static String storedStatus(long file) {
        // Reads the persisted status rather than the form's, so it shows whether the save was
        // actually committed.
        return MemoryStore.load("wtp_attfilebase", file).getString("atttag.attendstatus");
    }

    private static Object[] row(DynamicObject row) {
        // Collects business type, pending count and processable count, so a row can be compared as
        // one array.
        return new Object[]{row.get("checkbustype"), row.get("tobeprocessednum"), row.get("processablenum")};
    }

    @Test
    public void dataInThePeriodIsListedAndSaveWaitsForTheDialogsOk() {
        FormView view = stop(F3);
        // Save only opens the dialog; the stored status is still "1" at this point.
        view.invokeOperation("save");
        assertEquals("1", storedStatus(F3));
        FormView dialog = view.getLastChild();
        assertEquals("643px", dialog.getFormShowParameter().getOpenStyle().getInlineStyleCss().getWidth());
        assertEquals("525px", dialog.getFormShowParameter().getOpenStyle().getInlineStyleCss().getHeight());
        assertEquals(5, dialog.getModel().getEntryRowCount("entryentity"));
        // Row 2 is the VA line, with one pending and one processable item.
        assertTrue(Arrays.equals(new Object[]{"VA", 1, 1}, row(dialog.getModel().getEntryRowEntity("entryentity", 2))));

        dialog.getModel().setEntryCurrentRowIndex("entryentity", 2);
        // changebatchbill uses the current row, so the index is set first; it opens the batch bill
        // list filtered to that row's bill number.
        dialog.invokeOperation("changebatchbill");
        assertEquals("[billno in ('VB-001')]", ((ListView) shown(dialog, "wtabm_vabatchbill")).getFilters().toString());
        dialog.click("btnok");
        assertEquals("0", storedStatus(F3));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    public void closingTheDialogWithoutOkLeavesTheFileUnsaved() {
        FormView view = stop(F3);
        view.invokeOperation("save");
        view.getLastChild().close();
        assertEquals("1", storedStatus(F3));
    }

    @Test
    public void withoutDataAPlainConfirmDecides() {
        FormView view = stop(F1);
        view.invokeOperation("save");
        // Cancel leaves the file at "1". The next save posts a second message, Yes then commits
        // "0", and a save after that adds a third message.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("1", storedStatus(F1));
        view.invokeOperation("save");
        assertEquals(2, view.getNotifications().size());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("0", storedStatus(F1));
        view.invokeOperation("save");
        assertEquals(3, view.getNotifications().size());
    }

    @Test
    public void dialogCountsOnlyWhatRemainsAndTellsWhenThereIsNothingToOpen() {
        FormView dialog = open("wtp_stopattconfirmdlg", params("boid", F1, "startdate", "1719792000000",
                "enddate", "32503593600000", "stopatttips", "T", "businessData", "{\"OT\":1,\"XX\":3,\"SIGN_CARD\":2}"));
        assertEquals(2, dialog.getModel().getEntryRowCount("entryentity"));
        assertTrue(Arrays.equals(new Object[]{"OT", 1, 0}, row(dialog.getModel().getEntryRowEntity("entryentity", 0))));
        dialog.invokeOperation("changebill");
        // With nothing processable, changebill posts a message naming the bill type instead of
        // opening a list.
        assertEquals(Arrays.asList("“加班单”没有需要处理的单据，无需跳转。"), dialog.getNotifications());
        dialog.getModel().setEntryCurrentRowIndex("entryentity", 1);
        dialog.invokeOperation("failuredata");
        assertTrue(shown(dialog, "wtpd_signcard") != null);
        dialog.click("refresh");
        // Once refresh leaves no rows, OK is shown and cancel is hidden.
        assertEquals(0, dialog.getModel().getEntryRowCount("entryentity"));
        assertEquals(Boolean.TRUE, dialog.getVisible("btnok"));
        assertEquals(Boolean.FALSE, dialog.getVisible("btncancel"));
    }
}

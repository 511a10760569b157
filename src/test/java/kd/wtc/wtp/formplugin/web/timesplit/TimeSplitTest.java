/*
 * Tests the time combination and trigger total forms over seeded split data. The combination tests
 * cover the shift entry: the start mark, which shifts the lookup offers, refusal of a conflicting
 * pair and of a sixth row, and refusal when all three entries are empty. The total tests cover the
 * fields that depend on the calculation and total types. They also check that unaudit, from the
 * form or the list, is refused while a row in a trigger table created on the wtc route references
 * the total.
 */
package kd.wtc.wtp.formplugin.web.timesplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TimeSplitTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-timesplit.json");
    }

    @Test
    public void combinationRefusesConflictingPeriodsAndASixthRow() {
        FormView view = HostTestSupport.openForm("wtp_timecombination", OperationStatus.ADDNEW, null);
        // A new combination starts with one date-type row.
        assertEquals(1, view.getModel().getEntryRowCount("datetypeentry"));
        view.getModel().setValue("shiftinner", 801L, 0);
        // Choosing shift 801 in row 0 ticks that row's start column.
        assertEquals("✔", view.getModel().getValue("shiftstart", 0));
        view.invokeOperation("newentry_shift");
        // With 801 taken in row 0, the lookup for row 1 lists two shifts.
        assertEquals(2, view.openF7("shiftinner", 1).size());
        view.getModel().setValue("shiftinner", 802L, 1);
        view.getModel().setValue("number", "TCB02");
        // Shifts 801 and 802 together are refused on save; row 1 is switched to 803 below.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("shiftinner", 803L, 1);
        // Three more rows bring the entry to five, which is the limit.
        for (int i = 0; i < 3; i++) {
            view.invokeOperation("newentry_shift");
        }
        assertFalse(view.invokeOperation("newentry_shift").isSuccess());
        assertEquals("关联班次时段最多只能添加5条数据。", view.getNotifications().get(view.getNotifications().size() - 1));
        // The five rows, three of them blank, still save with 801 and 803.
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void shiftF7HidesRowsChosenAfterABlankRow() {
        FormView view = HostTestSupport.openForm("wtp_timecombination", OperationStatus.ADDNEW, null);
        view.invokeOperation("newentry_shift");
        view.getModel().setValue("shiftinner", 801L, 1);
        // Row 0 is blank and row 1 holds 801, yet the lookup for row 0 lists two, so a choice in a
        // later row is also excluded.
        assertEquals(2, view.openF7("shiftinner", 0).size());
    }

    @Test
    public void emptyCombinationIsRefused() {
        FormView view = HostTestSupport.openForm("wtp_timecombination", OperationStatus.ADDNEW, null);
        for (String entry : Arrays.asList("shiftperiodentry", "datetypeentry", "triggerperiodentry")) {
            view.getModel().deleteEntryRow(entry, 0);
        }
        assertFalse(view.invokeOperation("save").isSuccess());
        // With row 0 deleted from each of the three entries, save reports the at-least-one-row
        // message first.
        assertEquals("关联班次时段、目标类型时段和累计触发时段至少填一条数据。", view.getNotifications().get(0));
    }

    @Test
    public void totalFieldsFollowTheCalculationType() {
        FormView view = HostTestSupport.openForm("wtp_tritotal", OperationStatus.EDIT, 1101L);
        // Stored total 1101 requires calchours.
        assertTrue(view.getMustInput("calchours"));
        view.getModel().setValue("calctype", "B");
        // Calculation type B clears and hides calchours, and makes totaltype required.
        assertEquals(null, view.getModel().getValue("calchours"));
        assertFalse(view.getVisible("calchours"));
        assertTrue(view.getMustInput("totaltype"));
        view.getModel().setValue("totaltype", "A");
        assertTrue(view.getVisible("calchoursave"));
        // Total type A shows calchoursave, and the attitem lookup lists one item.
        assertEquals(1, view.openF7("attitem", 0).size());
    }

    @Test
    public void totalUnauditIsRefusedWhileATriggerEntryUsesIt() {
        // The form's unaudit check finds total 1101 referenced by a row in this table.
        DB.execute(DBRoute.of("wtc"), "CREATE TABLE t_wtam_triggerentry (fid BIGINT, ftotalid BIGINT)");
        DB.execute(DBRoute.of("wtc"), "INSERT INTO t_wtam_triggerentry VALUES (1, ?)", 1101L);
        FormView used = HostTestSupport.openForm("wtp_tritotal", OperationStatus.EDIT, 1101L);
        used.itemClick("tbmain", "bar_unaudit", "unaudit");
        assertEquals("存在时段组合数据，无法反审核。", used.getNotifications().get(0));
        FormView free = HostTestSupport.openForm("wtp_tritotal", OperationStatus.EDIT, 1103L);
        free.itemClick("tbmain", "bar_unaudit", "unaudit");
        // Total 1103 has no reference, so unaudit raises no message.
        assertTrue(free.getNotifications().isEmpty());
    }

    @Test
    public void listUnauditIsRefusedWhenAnySelectedTotalIsUsed() {
        DB.execute(DBRoute.of("wtc"), "CREATE TABLE t_wtp_triggerentry (fid BIGINT, ftotalid BIGINT)");
        // In this test, total 1102 is the one referenced.
        DB.execute(DBRoute.of("wtc"), "INSERT INTO t_wtp_triggerentry VALUES (1, ?)", 1102L);
        ListView list = HostTestSupport.openList("wtp_tritotal");
        list.select(Arrays.asList(1101L, 1102L));
        list.itemClick("toolbarap", "bar_unaudit", "unaudit");
        // The selection holds 1102, so the whole list unaudit is refused.
        assertEquals("存在时段组合数据，无法反审核。", list.getNotifications().get(0));
        list.select(Collections.singletonList(1101L));
        list.itemClick("toolbarap", "bar_unaudit", "unaudit");
        // With 1101 alone, no new message is added, so the count stays at one.
        assertEquals(1, list.getNotifications().size());
    }
}

/*
 * Tests the supplement forms over seed-supple.json, which is reseeded for each test. The count
 * limit form in its default mode takes counts in "bak" fields that saving copies into the stored
 * fields. In mode "B" the form gets its rows from a reason dialog that writes its values back and
 * generates condition and result texts. The other tests cover the plan, whose rule picker depends
 * on the start date bsed; the rule form, which fills its entries through pickers; and the time
 * limit, which stores its days only for scope "F".
 */
package kd.wtc.wtp.formplugin.web.supple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The supplement count limit and its reason dialog, the plan, the rule and the time limit.
 */
public class SuppleFormsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-supple.json");
    }

    /**
     * "addentry" opens the dialog as the last child. The helper fills row 0 with the reason,
     * count, allow-above flag and above count, requires "btnok" to succeed, and closes the dialog
     * so the row is written back. It returns the closed dialog so callers can still read its
     * model, such as the item the reason filled in.
     */
    private static FormView addReasonRow(FormView view, Object reason, int count, String allowAbove, int aboveCount) {
        view.invokeOperation("addentry");
        FormView dialog = view.getLastChild();
        dialog.setItemValue("reason", reason, 0);
        dialog.setItemValue("enticount", count, 0);
        dialog.setItemValue("entiallowabove", allowAbove, 0);
        dialog.setItemValue("entiabovecount", aboveCount, 0);
        assertTrue(dialog.invokeOperation("btnok").isSuccess());
        dialog.close();
        return dialog;
    }

    @Test
    public void countLimitByCardSavesTheCountsFromTheirBackups() {
        // A new form defaults the attendance item to 1010 and keeps the above panel disabled until
        // allowabove is "1".
        FormView view = HostTestSupport.openForm("wtp_supplecountlimit", OperationStatus.ADDNEW, null);
        assertEquals(1010L, view.getModel().getDataEntity().getLong("attitem.id"));
        assertEquals(Boolean.FALSE, view.getEnable("abovepanel"));
        // Counts are typed into the backup fields; saving stores 3 as count and 2 as abovecount.
        view.setItemValue("countbak", 3, 0);
        // Allowing the excess fills the above item with 1020.
        view.setItemValue("allowabove", "1", 0);
        assertEquals(1020L, view.getModel().getDataEntity().getLong("aboveattitem.id"));
        view.setItemValue("abovecountbak", 2, 0);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = MemoryStore.load("wtp_supplecountlimit", view.getModel().getDataEntity().getPkValue());
        assertEquals(3, stored.getInt("count"));
        assertEquals(2, stored.getInt("abovecount"));
        // Setting allowabove back to "0" clears the above item, and the next save writes
        // abovecount 0.
        view.setItemValue("allowabove", "0", 0);
        assertNull(view.getModel().getValue("aboveattitem"));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(0, view.getModel().getDataEntity().getInt("abovecount"));
    }

    @Test
    public void reasonRowsAreDescribedAddedAndEditedInTheDialog() {
        FormView view = HostTestSupport.openForm("wtp_supplecountlimit", OperationStatus.ADDNEW, null);
        // Limit type "B" shows the by-reason panel, where rows come only from the dialog.
        view.setItemValue("limittype", "B", 0);
        assertEquals(Boolean.TRUE, view.getVisible("byreasonpanel"));
        // Reason 1010 fills the dialog's item with 1030. The row's condition names the reason, and
        // its result spells out the count 3, that excess is allowed and the above count 2.
        FormView dialog = addReasonRow(view, 1010L, 3, "1", 2);
        assertEquals(1030L, dialog.getModel().getDataEntity().getLong("entiattitem.id"));
        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("补签原因为忘记打卡", row.getString("condition"));
        assertEquals("每考勤期间最多补签3次，计入忘记打卡补签次数，允许超出，每考勤期间最多超出2次，超出计入忘记打卡超限次数",
                row.getString("result"));

        // With allowabove "0" the result stops after the count and states that no excess is
        // allowed.
        addReasonRow(view, 1099L, 2, "0", 0);
        assertEquals("每考勤期间最多补签2次，不允许超出", view.getModel().getEntryEntity("entryentity").get(1).getString("result"));

        // "editentry" on row 0 passes the reasons of the other rows (here 1099) as selectReasonId
        // so they can be excluded, and it prefills the row's count 3.
        view.<EntryGrid>getControl("entryentity").selectRows(0);
        view.invokeOperation("editentry");
        FormView edit = view.getLastChild();
        assertEquals(Arrays.asList(1099L), edit.getFormShowParameter().getCustomParam("selectReasonId"));
        assertEquals(3, edit.getModel().getValue("enticount"));
        // An above count of 0 is described as no excess limit. The edit rewrites row 0 in place,
        // so there are still two rows.
        edit.setItemValue("entiabovecount", 0, 0);
        edit.invokeOperation("btnok");
        edit.close();
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(view.getModel().getEntryEntity("entryentity").get(0).getString("result").endsWith("每考勤期间超出次数不限，超出计入忘记打卡超限次数"));
        // In by-reason mode the header count is saved as 0.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(0, view.getModel().getDataEntity().getInt("count"));
    }

    @Test
    public void aStoredLimitByReasonOpensInEditWithItsRowsDescribed() {
        // Stored record 231 has two reason rows; opening it in edit regenerates their result texts
        // and keeps the above count 1 of row 2.
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtp_supplecountlimit\": [{\"id\": 231, \"limittype\": \"B\","
                + " \"entryentity\": [{\"reason\": 1010, \"enticountsco\": \"1\", \"enticount\": 3, \"entiallowabove\": \"0\"},"
                + " {\"reason\": 1099, \"enticountsco\": \"1\", \"enticount\": 2, \"entiallowabove\": \"1\", \"entiabovecount\": 1}]}]}"));
        FormView view = HostTestSupport.openForm("wtp_supplecountlimit", OperationStatus.EDIT, 231L);
        assertEquals("每考勤期间最多补签3次，不允许超出", view.getModel().getEntryEntity("entryentity").get(0).getString("result"));
        assertEquals(1, view.getModel().getEntryEntity("entryentity").get(1).get("entiabovecount"));
    }

    @Test
    public void reasonDialogKeepsAChosenItemAndHidesUsedReasons() {
        FormView view = HostTestSupport.openForm("wtp_supplecountlimit", OperationStatus.ADDNEW, null);
        view.setItemValue("limittype", "B", 0);
        addReasonRow(view, 1010L, 1, "0", 0);
        view.invokeOperation("addentry");
        FormView dialog = view.getLastChild();
        // The reason F7 leaves out 1010, which row 0 already uses; its child view is closed before
        // the next F7 opens.
        assertTrue(dialog.openF7("reason", 0).stream().noneMatch(r -> r.getLong("id") == 1010L));
        dialog.getLastChild().close();
        // The item F7 offers only items whose datatype is "0".
        List<DynamicObject> items = dialog.openF7("entiattitem", 0);
        assertTrue(items.stream().allMatch(r -> "0".equals(r.getString("datatype"))));
        // Picking item 1010, then switching the reason to 1020 keeps the item, while switching to
        // 1099 clears it.
        dialog.selectF7(Collections.singletonList(1010L));
        dialog.setItemValue("reason", 1020L, 0);
        assertEquals(1010L, dialog.getModel().getDataEntity().getLong("entiattitem.id"));
        dialog.setItemValue("reason", 1099L, 0);
        assertNull(dialog.getModel().getValue("entiattitem"));
        // Allowing the excess enables the above panel; disallowing it resets the above count to 0,
        // and "btnok" then leaves the count empty.
        dialog.setItemValue("entiallowabove", "1", 0);
        assertEquals(Boolean.TRUE, dialog.getEnable("abovepanel"));
        dialog.setItemValue("entiallowabove", "0", 0);
        assertEquals(0, dialog.getModel().getValue("entiabovecount"));
        dialog.invokeOperation("btnok");
        assertNull(dialog.getModel().getValue("entiabovecount"));
    }

    @Test
    public void editEntryWithoutASelectedRowOpensNoDialog() {
        FormView view = HostTestSupport.openForm("wtp_supplecountlimit", OperationStatus.ADDNEW, null);
        view.setItemValue("limittype", "B", 0);
        // With no selected row, "editentry" opens no child view.
        view.invokeOperation("editentry");
        assertNull(view.getLastChild());
    }

    @Test
    public void planRuleNeedsADateAndIsClearedWithoutAVersionThen() {
        FormView view = HostTestSupport.openForm("wtp_suppleplan", OperationStatus.ADDNEW, null);
        // The rule is mandatory. Its F7 returns null with a notification until bsed is set; with
        // bsed 2024-03-01 it offers two rules.
        assertEquals(Boolean.TRUE, view.getMustInput("rule"));
        assertNull(view.openF7("rule", 0));
        assertEquals("请先填写生效日期。", view.getNotifications().get(0));
        view.setItemValue("bsed", "2024-03-01", 0);
        assertEquals(2, view.openF7("rule", 0).size());
        view.selectF7(Collections.singletonList(221L));
        // Moving bsed to 2024-02-01 keeps rule 221, but 2023-12-01 clears it, and the save then
        // fails.
        view.setItemValue("bsed", "2024-02-01", 0);
        assertEquals(221L, view.getModel().getDataEntity().getLong("rule.id"));
        view.setItemValue("bsed", "2023-12-01", 0);
        assertNull(view.getModel().getValue("rule"));
        assertFalse(view.invokeOperation("save").isSuccess());
        // setruleway "2" sets ruletype "2", after which the save passes without a rule.
        view.setItemValue("setruleway", "2", 0);
        assertEquals("2", view.getModel().getValue("ruletype"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void ruleAddsReasonsAndExclusionsThroughTheirPickers() {
        // A new rule form hides the exclusion panel, and the policy F7 offers one record.
        FormView view = HostTestSupport.openForm("wtp_supplerule", OperationStatus.ADDNEW, null);
        assertEquals(Boolean.FALSE, view.getVisible("exsupplepanel"));
        assertEquals(1, view.openF7("attpolicy", 0).size());
        view.getLastChild().close();
        // Each "reasonaddentry" opens a picker. Picking 1010 and 1020 adds two rows, an empty pick
        // adds none, and the reason F7 then offers only one record.
        view.invokeOperation("reasonaddentry");
        view.selectF7(Arrays.asList(1010L, 1020L));
        view.invokeOperation("reasonaddentry");
        view.selectF7(Collections.emptyList());
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(1, view.openF7("reasonf7", 0).size());
        view.getLastChild().close();
        // Turning on onlyexsupple shows the exclusion panel; "exaddentry" with 211 and 213 adds
        // one row each, in order, after which the exclusion F7 offers one record.
        view.setItemValue("onlyexsupple", true, 0);
        assertEquals(Boolean.TRUE, view.getVisible("exsupplepanel"));
        view.invokeOperation("exaddentry");
        view.selectF7(Arrays.asList(211L, 213L));
        assertEquals(213L, view.getModel().getEntryEntity("extypeentry").get(1).getLong("exattribute.id"));
        assertEquals(1, view.openF7("exattribute", 0).size());
    }

    @Test
    public void timeLimitSavesTheDaysOnlyForACustomScope() {
        // On a new record the days backup is not mandatory (null). Scope "F" needs the days, so
        // the first save fails; with 3 days and day type "2" it saves advdaysco 3.
        FormView view = HostTestSupport.openForm("wtp_suppletimelimit", OperationStatus.ADDNEW, null);
        assertNull(view.getMustInput("advdayscobak"));
        view.setItemValue("timescope", "F", 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("请填写“天数范围”。", view.getNotifications().get(0));
        view.setItemValue("advdayscobak", 3, 0);
        view.setItemValue("daytype", "2", 0);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(3, view.getModel().getDataEntity().getInt("advdaysco"));

        // Stored record 231 shows 5 in the backup field and marks daytype mandatory, and the
        // values filled on load do not count as changes. Switching it to scope "A" saves advdaysco
        // 0.
        FormView stored = HostTestSupport.openForm("wtp_suppletimelimit", OperationStatus.EDIT, 231L);
        assertEquals(5, stored.getModel().getValue("advdayscobak"));
        assertEquals(Boolean.TRUE, stored.getMustInput("daytype"));
        assertFalse(stored.getModel().getDataChanged());
        stored.setItemValue("timescope", "A", 0);
        assertTrue(stored.invokeOperation("save").isSuccess());
        assertEquals(0, MemoryStore.load("wtp_suppletimelimit", 231L).getInt("advdaysco"));
    }
}

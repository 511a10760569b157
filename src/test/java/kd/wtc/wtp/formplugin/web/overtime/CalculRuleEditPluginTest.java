/*
 * Drives the calculation-rule dialog opened from an entry row of stored overtime rule 5001. Each
 * test opens the rule form in edit status, selects a row, runs editrow and takes the newest child
 * view as the dialog. Conditions are typed into the dialog's limit and date-range controls. A save
 * then either fails with a notification and keeps the dialog open, or writes a description,
 * converted condition keys and compensation details back into the parent row. Host.drain reads the
 * lines the host logs when a rule date is pushed to the condition controls.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class CalculRuleEditPluginTest {

    /**
     * The parent rule form, replaced by each call to editRow, which reopens it with the seed
     * loaded again.
     */
    private FormView rule;
    /**
     * The newest child of rule, reassigned each time editrow opens the dialog again.
     */
    private FormView dialog;

    /** Opens the calculation rule dialog of the stored rule's row. */
    private void editRow(int row) {
        // Because this reopens the form, editRow fits only at the start of a test; a second edit
        // must invoke editrow on the existing rule, as the last test does.
        rule = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        ((EntryGrid) rule.getControl("overworkcalentry")).selectRows(row);
        rule.invokeOperation("editrow");
        // getLastChild is read right after editrow, so dialog is the form that this operation just
        // opened.
        dialog = rule.getLastChild();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void returnsTheRuleWithPreviewsAndCompensationModes() {
        editRow(0);
        // The limit flex panel starts collapsed when a row is opened for editing.
        assertTrue(((Container) dialog.getControl("limitflex")).getCollapse());
        OvertimeTestData.condition(dialog, "customcontrollimit", condition("T01 limitscope.wtp_limitscope.age >= 18"));
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 daterange.wtbd_stddaterange.datetype = 2"));
        assertTrue(dialog.invokeOperation("save").isSuccess());
        Map<String, Object> returned = (Map<String, Object>) rule.getShownForms().get(0).getCustomParam("singleInfo");
        assertEquals(Boolean.TRUE, returned.get("isempchoice"));
        // The limit condition becomes readable text in calculdes: the field path goes in 【】 and
        // the >= operator is rendered as 大于等于 ("greater than or equal").
        assertEquals("【limitscope.wtp_limitscope.age】大于等于18", rule.getModel().getValue("calculdes", 0));
        // The date-range condition keeps its shape, but when it is copied into the row the entity
        // key in the field path changes from wtbd_stddaterange to wtp_otdaterangestd.
        assertEquals(condition("T01 daterange.wtp_otdaterangestd.datetype = 2"),
                rule.getModel().getValue("daterangecondition", 0));
        // Both compensation details of row 0 remain after the dialog saves.
        assertEquals(2, rule.getModel().getEntryEntity("overworkcalentry").get(0)
                .getDynamicObjectCollection("overworkcaldetail").size());
    }

    @Test
    public void refusesMissingOrSubordinateConditions() {
        editRow(0);
        // With no date-range condition the first check fails and names the applicable date range's
        // condition as empty.
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("适用日期范围：条件不能为空。"));
        // The is_or_isSub operator ("equal or subordinate") is refused for date ranges.
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 org is_or_isSub 1"));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("日期范围不支持“等于或下级”运算符。"));
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 datetype = 2"));
        // Once the date range is valid, the limit condition is checked; a value of "-" makes
        // condition T01 count as incomplete.
        OvertimeTestData.condition(dialog, "customcontrollimit", condition("T01 age >= -"));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("限定条件：条件T01设置不完整。"));
        // None of the failed saves closes the dialog, so the user can correct it.
        assertFalse(dialog.isClosed());
    }

    @Test
    public void punchCardSourceAsksBeforeTurningEmployeeChoiceOff() {
        // Saving row 1 as stored is refused, and the last notification is a confirmation about the
        // overtime-hours source being punch card.
        editRow(1);
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().get(dialog.getNotifications().size() - 1).startsWith("当【加班时数来源】为“打卡”"));
        // Answering Yes switches isempchoice off and locks it. The row still has no conversion
        // factor, so a required-field notice follows.
        dialog.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Boolean.FALSE, dialog.getModel().getValue("isempchoice"));
        assertFalse(dialog.getEnable("isempchoice"));
        assertTrue(dialog.getNotifications().contains("请按要求填写“折算系数”。"));
        // With a factor of 1 and compensation mode 1020 the save succeeds, and row 1's first
        // detail holds that mode.
        dialog.getModel().setValue("originalconf", BigDecimal.ONE);
        dialog.getModel().setValue("otcompenmode", 1020L);
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertEquals(Boolean.FALSE, rule.getModel().getValue("isempchoice", 1));
        assertEquals(1020L, rule.getModel().getEntryEntity("overworkcalentry").get(1)
                .getDynamicObjectCollection("overworkcaldetail").get(0).getLong("otcompenmode.id"));
    }

    @Test
    public void aRuleDateGoesToBothConditionControlsAndIsCleared() {
        editRow(0);
        // Draining first discards the lines logged while opening, so the second drain holds only
        // what the ruledate change produced.
        Host.drain();
        dialog.getModel().setValue("ruledate", date("2024-03-01"));
        List<String> lines = Host.drain();
        assertTrue(lines.contains("[wtp_otcalculrule] condition date customcontrollimit = 2024-03-01"));
        assertTrue(lines.contains("[wtp_otcalculrule] condition date customcontrolap = 2024-03-01"));
        // ruledate only triggers the push: after its value is passed to both condition controls,
        // it is cleared.
        assertNull(dialog.getModel().getValue("ruledate"));
    }

    @Test
    public void punchCardSourceTurnsChoiceOffAndOtherSourcesFreeIt() {
        editRow(0);
        // Datasource 1030 forces isempchoice false and disables it; switching to 1010 enables it
        // again and leaves originalconf empty.
        dialog.getModel().setValue("datasource", 1030L);
        assertEquals(Boolean.FALSE, dialog.getModel().getValue("isempchoice"));
        assertFalse(dialog.getEnable("isempchoice"));
        dialog.getModel().setValue("datasource", 1010L);
        assertTrue(dialog.getEnable("isempchoice"));
        assertNull(dialog.getModel().getValue("originalconf"));
    }

    @Test
    public void aRemovedLimitConditionIsClearedFromTheRow() {
        editRow(0);
        OvertimeTestData.condition(dialog, "customcontrollimit", condition("T01 limitscope.wtp_limitscope.age >= 18"));
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 daterange.wtbd_stddaterange.datetype = 2"));
        // The save result is not checked here. The same parent is reused, so row 0 carries the
        // conditions just saved when editrow reopens it.
        dialog.invokeOperation("save");
        rule.invokeOperation("editrow");
        dialog = rule.getLastChild();
        // An empty string removes the limit condition; the save must then blank limitscope in row
        // 0 instead of keeping the old value.
        OvertimeTestData.condition(dialog, "customcontrollimit", "");
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertEquals("", rule.getModel().getValue("limitscope", 0));
    }
}

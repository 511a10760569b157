/*
 * Tests the row dialog that the wtp_attendrule form opens for each calculation period, using
 * addRow and range from AttendRuleEditTest. Every test starts from a new rule with an org, an
 * effective date and one saved row whose date range uses <=. Later rows are checked against that
 * row for name and day overlap. Conditions are passed as target-condition JSON strings.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static kd.wtc.wtp.formplugin.web.attconfig.AttendRuleEditTest.addRow;
import static kd.wtc.wtp.formplugin.web.attconfig.AttendRuleEditTest.range;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.container.Container;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttCalculrulePluginTest {

    private FormView rule;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfig.json");
        rule = HostTestSupport.openForm("wtp_attendrule", OperationStatus.ADDNEW, null);
        rule.getModel().setValue("createorg", 100L);
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // The dialog is closed to commit the first row, which later rows are compared against.
        addRow(rule, "上半年", range("<=", "2024-06-30")).close();
    }

    /**
     * A row counts as saved only when its dialog raised no notification and the rule now has
     * exactly two rows.
     */
    private boolean saveRow(String name, String range) {
        FormView dialog = addRow(rule, name, range);
        dialog.close();
        return dialog.getNotifications().isEmpty() && rule.getModel().getEntryEntity("attendruleentity").size() == 2;
    }

    @Test
    public void refusesARepeatedNameOrOverlappingDaysOrNoDateRange() {
        // Refused in turn are the repeated first-row name, a >= range that shares the first row's
        // last day, and a != range that still overlaps. A null range is refused outright. Two
        // conditions joined with and match no day the first row covers, so that row is accepted.
        assertFalse(saveRow("上半年", range(">", "2024-06-30")));
        assertFalse(saveRow("下半年", range(">=", "2024-06-30")));
        assertFalse(saveRow("下半年", range("!=", "2024-01-01")));
        FormView dialog = addRow(rule, "下半年", null);
        assertTrue(dialog.getNotifications().contains("请填写日期范围。"));
        assertTrue(saveRow("下半年", "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"date\",\"operators\":\">\",\"value\":\"2024-06-30\"},"
                + "{\"name\":\"T02\",\"param\":\"date\",\"operators\":\"=\",\"value\":\"2024-01-01\"}],\"conditionExpressList\":"
                + "[{\"name\":\"T01\",\"logical\":\"and\"},{\"name\":\"T02\"}]}"));
    }

    @Test
    public void refusesSubordinateOperatorAndIncompleteLimitScope() {
        // Replacing > with is_or_isSub is refused. After a valid date range is set, a limit-scope
        // condition with no value makes save fail with the incomplete-condition message prefixed
        // for the limit scope.
        FormView dialog = addRow(rule, "下半年", range(">", "2024-06-30").replace(">", "is_or_isSub"));
        assertTrue(dialog.getNotifications().contains("暂不支持“等于/...的下级”，请重新选择其他选项。"));
        ((TargetCondition) dialog.getControl("daterangeconditionap")).setValue(range(">", "2024-06-30"));
        ((TargetCondition) dialog.getControl("limitscopeconditionap")).setValue(
                "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"org\",\"operators\":\"=\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}");
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("限定条件：条件T01设置不完整。"));
    }

    @Test
    public void pickerHidesChosenTimesAndRepeatedItemsAreRefused() {
        // Builds two time rows. The second picker lists one row because 401 is already chosen.
        // Setting row 1 to 401 as well gives it attitem 201, and the duplicate item then refuses
        // save. Setting ruledate leaves it null.
        rule.invokeOperation("addrow");
        FormView dialog = rule.getLastChild();
        dialog.getModel().setValue("calculatename", "下半年");
        dialog.itemClick("advcontoolbarap", "newentryap", null);
        dialog.selectF7(Collections.singletonList(401L));
        dialog.itemClick("advcontoolbarap", "newentryap", null);
        assertEquals(1, ((ListView) dialog.getLastChild()).getRows().size());
        dialog.selectF7(Collections.singletonList(402L));
        dialog.getModel().setValue("attcustime", 401L, 1);
        assertEquals(201L, dialog.getModel().getEntryEntity("entryentity").get(1).getLong("attitem.id"));
        ((TargetCondition) dialog.getControl("daterangeconditionap")).setValue(range(">", "2024-06-30"));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("存在多个相同的出勤项目（出勤工时），请重新选择。"));
        dialog.getModel().setValue("ruledate", MemoryStore.parseDate("2024-03-01"));
        assertNull(dialog.getModel().getValue("ruledate"));
    }

    @Test
    public void limitScopeOfTheRowOpensTheLimitPanel() {
        // A row with a limit scope opens its edit dialog with limitflex expanded and the scope
        // shown unchanged.
        rule.getModel().setValue("limitscopecondition", range("<=", "2024-06-30"), 0);
        rule.getModel().setEntryCurrentRowIndex("attendruleentity", 0);
        rule.invokeOperation("editrow");
        FormView dialog = rule.getLastChild();
        assertEquals(Boolean.FALSE, ((Container) dialog.getControl("limitflex")).getCollapse());
        assertEquals(range("<=", "2024-06-30"), ((TargetCondition) dialog.getControl("limitscopeconditionap")).getValue());
    }
}

/*
 * Exercises the condition page opened by "add" on a new configuration. The tests cover its row
 * checks, the serial-limit variant that returns its own fields in place of result rows, the
 * ten-row cap, and the item lookups. Rows are built with the shared condition helper and submitted
 * with sure, which is given a logic expression and a count. Each failed check appends a
 * notification, and the page stays open until every check passes.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecTestSupport.condition;
import static kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecTestSupport.newConf;
import static kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecTestSupport.sure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

/**
 * The condition page of a rule row: its checks, its item lookups and the serial limit.
 */
public class IncDecConfCondPluginTest {

    /**
     * The parent configuration and its condition page, recreated in setUp for each test.
     */
    private FormView conf;
    private FormView cond;

    @Before
    public void setUp() {
        conf = newConf();
        conf.invokeOperation("add");
        cond = conf.getLastChild();
    }

    /**
     * Checks append notifications, so the newest entry is the message of the latest failure.
     */
    private String lastMessage() {
        List<String> notes = cond.getNotifications();
        return notes.get(notes.size() - 1);
    }

    @Test
    public void serialLimitRuleReturnsItsFieldsInsteadOfResults() {
        cond.invokeOperation("newentry");
        condition(cond, new Object[]{501L}, ">=", 30);
        // Turning on serial limit shows its panel and makes shifttype required. Choosing current
        // item 502 copies it into battitem.
        cond.getModel().setValue("seriallimit", true);
        assertEquals(Boolean.TRUE, cond.getVisible("seriallimitpanel"));
        assertEquals(Boolean.TRUE, cond.getMustInput("shifttype"));
        cond.getModel().setValue("curattitem", 502L);
        assertEquals(502L, cond.getModel().getDataEntity().getLong("battitem.id"));
        cond.getModel().setValue("indecrrel", "+");

        // The submit fails first because the increase value is missing.
        sure(cond, "T01", 0);
        assertEquals("请按要求填写【增减值】。", lastMessage());
        cond.getModel().setValue("indecrvalue", 2.0);
        // A trigger value of 1 is below the increase value 2, so it is refused. Raising it to 3
        // lets the submit pass.
        cond.getModel().setValue("istriggeritem", true);
        cond.getModel().setValue("triggercomp", ">=");
        cond.getModel().setValue("triggerval", 1.0);
        cond.getModel().setValue("triggeritem", 504L);
        cond.getModel().setValue("triggersign", "+");
        cond.getModel().setValue("triggerresult", 1.0);
        sure(cond, "T01", 0);
        assertEquals("触发值“1”不能小于增减值“2”。", lastMessage());
        cond.getModel().setValue("triggerval", 3.0);
        sure(cond, "T01", 0);

        // On close, the configuration row keeps seriallimit. Its result string joins the current
        // item "+2" and the trigger item "+1", and it gets no result sub rows.
        assertTrue(cond.isClosed());
        DynamicObject row = conf.getModel().getEntryEntity("entryentity").get(0);
        assertTrue(row.getBoolean("seriallimit"));
        assertEquals("【早退时长】+2;【加班时长】+1", row.getString("resultstr"));
        assertEquals(0, row.getDynamicObjectCollection("resultsubentryentity").size());
    }

    /**
     * Without a trigger item, the submit still passes, and the result string holds only the
     * current item part, "+2".
     */
    @Test
    public void serialLimitWithoutTriggerItemIsTakenWithTheTriggerResultDefault() {
        cond.invokeOperation("newentry");
        condition(cond, new Object[]{501L}, ">=", 30);
        cond.getModel().setValue("seriallimit", true);
        cond.getModel().setValue("curattitem", 502L);
        cond.getModel().setValue("indecrrel", "+");
        cond.getModel().setValue("indecrvalue", 2.0);
        sure(cond, "T01", 0);

        assertTrue(cond.isClosed());
        DynamicObject row = conf.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("【早退时长】+2", row.getString("resultstr"));
    }

    @Test
    public void conditionRowsAreChecked() {
        // An empty page is refused for having no condition row.
        sure(cond, "", 0);
        assertEquals("请至少设置一个条件。", lastMessage());
        cond.invokeOperation("newentry");
        // Items 501 and 504 have different units. The error is posted when they are set and again
        // on submit.
        condition(cond, new Object[]{501L, 504L}, ">=", 30);
        assertEquals("同一条件的考勤项目单位必须相同。", lastMessage());
        sure(cond, "T01", 0);
        assertEquals("同一条件的考勤项目单位必须相同。", lastMessage());
        // Six items exceed the per-condition limit of five.
        cond.getModel().setValue("condattitem", new Object[]{501L, 502L, 503L, 504L, 505L, 506L}, 0);
        sure(cond, "T01", 0);
        assertEquals("一个条件最多选择5个考勤项目。", lastMessage());
        cond.getModel().setValue("condattitem", new Object[]{501L}, 0);
        // "T01 and T02" with count 2 fails the expression check against a page that has a single
        // row.
        sure(cond, "T01 and T02", 2);
        assertEquals("条件逻辑表达式格式错误。", lastMessage());
        // Once the expression is valid, the missing result item is the next refusal, and the page
        // stays open.
        sure(cond, "T01", 0);
        assertEquals("请按要求填写“结果项目”。", lastMessage());
        assertFalse(cond.isClosed());
    }

    @Test
    public void closingBracketBeforeItsOpeningOneIsRefused() {
        cond.invokeOperation("newentry");
        cond.invokeOperation("newentry");
        // A closing bracket placed before its opening one fails the expression check.
        sure(cond, "T01 ) or ( T02", 2);
        assertEquals("条件逻辑表达式格式错误。", lastMessage());
    }

    @Test
    public void tenConditionRowsAtMost() {
        // Ten rows succeed, and the eleventh newentry fails with the ten-row message.
        for (int i = 0; i < 10; i++) {
            assertTrue(cond.invokeOperation("newentry").isSuccess());
        }
        assertFalse(cond.invokeOperation("newentry").isSuccess());
        assertEquals("条件最多设置10个。", lastMessage());
    }

    @Test
    public void lookupsLeaveOutItemsTakenInTheOtherRolesAndNeedTheEffectiveDate() {
        cond.invokeOperation("newentry");
        condition(cond, new Object[]{501L}, ">=", 30);
        cond.getModel().setValue("seriallimit", true);
        // The current-item F7 leaves out 501, already used as the condition item, and still offers
        // 502.
        List<DynamicObject> current = cond.openF7("curattitem", 0);
        assertTrue(current.stream().noneMatch(r -> r.getLong("id") == 501L));
        assertTrue(current.stream().anyMatch(r -> r.getLong("id") == 502L));
        // Clearing the parent's effective date makes the trigger-item F7 return null, so the page
        // reads its date from the configuration.
        conf.getModel().setValue("bsed", null);
        assertNull(cond.openF7("triggeritem", 0));
    }
}

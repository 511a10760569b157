/*
 * Drives the rule dialog of a generation config whose quota type is TYPE_B, where each rule is
 * generated from an attendance item. The parent form opens new with an effective date and a type,
 * because adding a rule needs both. Each test opens the dialog through the parent's "add"
 * operation, fills it and clicks "sure". It then checks either the row written back to the
 * parent's entryentity or the notifications the dialog raised. The duplicate test shows that one
 * item takes only one rule per equivalent condition, and that editing a row is not counted as a
 * duplicate of itself.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.OT_HOUR;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TX_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TX_MAX;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TYPE_B;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTDyGenConfigDetailPluginTest {

    /**
     * The %s receives the condition's display text, which is "不限" when the rule has no condition.
     */
    private static final String SAME_RULE = "当前场景条件下%s，加班小时的已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。";

    private FormView parent;

    @Before
    public void setUp() {
        QuotaTestData.seed();
        parent = HostTestSupport.openForm("wtp_qtgenconfig", OperationStatus.ADDNEW, null);
        parent.getModel().setValue("bsed", date("2024-01-01"));
        parent.getModel().setValue("qttype", TYPE_B);
    }

    /** Adds a rule on the overtime item through the dialog; returns the dialog. */
    private FormView add(String condition) {
        // The dialog is the last child the parent opened, so getLastChild must be read right after
        // "add".
        parent.invokeOperation("add");
        FormView detail = parent.getLastChild();
        IDataModel model = detail.getModel();
        model.setValue("attitem", OT_HOUR);
        model.setValue("itemvalue", new BigDecimal("8"));
        model.setValue("percent", new BigDecimal("50"));
        model.setValue("roundpriority", "A");
        ((TargetCondition) detail.getControl("conditionfilterlap")).setValue(condition);
        detail.click("sure");
        return detail;
    }

    @Test
    public void returnsTheDynamicRuleToTheConfig() {
        // The dialog only closes when "sure" passes its checks, so a closed dialog means row 0 of
        // the parent now holds the rule.
        assertTrue(add(null).isClosed());
        IDataModel model = parent.getModel();
        // The dialog never set maxattitem, yet the returned row carries TX_MAX, so that item is
        // filled from the quota type rather than from the dialog.
        assertEquals(TX_MAX, model.getDataEntity().getLong("entryentity.maxattitem.id"));
        assertEquals(OT_HOUR, model.getDataEntity().getLong("entryentity.attitem.id"));
        assertEquals(new BigDecimal("50"), model.getValue("percent", 0));
        assertEquals("按“加班小时”动态生成", model.getValue("resultshow", 0));
        assertEquals("来源：加班小时；享有：调休享有小时；可用：调休可用小时；标准：调休标准小时", model.getValue("attitemshow", 0));
    }

    @Test
    public void sureMarksEmptyFieldsAndStandardEqualToExtraIsWarned() {
        parent.invokeOperation("add");
        FormView detail = parent.getLastChild();
        detail.click("sure");
        // Empty required fields are each reported, in the order attitem, roundpriority, percent.
        assertEquals(Arrays.asList("attitem Error: 请填写此项。", "roundpriority Error: 请填写此项。",
                "percent Error: 请填写此项。"), detail.getNotifications());
        detail.getModel().setValue("resultattitem", TX_MAX);
        // Choosing TX_MAX as resultattitem adds a fourth notification as soon as the value
        // changes, without a click on "sure". TX_GEN raises none, so the count stays at 4.
        assertEquals("配置的“标准时长”与“额外生成时长”重复，请调整。", detail.getNotifications().get(3));
        detail.getModel().setValue("resultattitem", TX_GEN);
        assertEquals(4, detail.getNotifications().size());
    }

    @Test
    public void anItemTakesOneRulePerCondition() {
        add(null);
        FormView second = add(null);
        assertFalse(second.isClosed());
        // The second identical unconditioned rule is refused, and the dialog stays open with the
        // message naming "不限".
        assertEquals(String.format(SAME_RULE, "不限"), second.getNotifications().get(0));

        // Terms joined by "and" are compared regardless of order. The swapped workage/age
        // condition at 112 is therefore a duplicate, and its message shows that rule's own display
        // text. Changing the connective to "or" at 114 makes a different condition, which is
        // accepted.
        assertTrue(add(condition("T01 age > 30 and", "T02 workage > 5")).isClosed());
        FormView fourth = add(condition("T01 workage > 5 and", "T02 age > 30"));
        assertEquals(String.format(SAME_RULE, "【workage】大于“5” 且 【age】大于“30”"), fourth.getNotifications().get(0));
        assertTrue(add(condition("T01 age > 30 or", "T02 workage > 5")).isClosed());

        // Row 1 is re-confirmed unchanged and must not clash with itself. The rows from 106, 111
        // and 114 remain, 3 in all.
        parent.getModel().setEntryCurrentRowIndex("entryentity", 1);
        parent.invokeOperation("modifyentry");
        parent.getLastChild().click("sure");
        assertTrue(parent.getLastChild().isClosed());
        assertEquals(3, parent.getModel().getEntryRowCount("entryentity"));
    }
}

/*
 * Covers the overtime plan form. Opening a plan with old time-cut scenes shows the
 * wtp_timecutupgrade form, with the old scene types as custom parameters. The list's copy
 * operation does the same for the source plan. Saves are refused when the chosen rule or time cut
 * starts after the plan's date, and setruleway decides whether the rule field is shown and kept.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class OtPlanEditTest {

    @Test
    public void oneOldSceneTakesItsTimeCutAndOffersTheUpgrade() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6001L);
        // Plan 6001 opens with timecut 1010 filled and visible, while otscene stays empty and
        // hidden.
        assertEquals(1010L, ((DynamicObject) plan.getModel().getValue("timecut")).getLong("id"));
        assertNull(plan.getModel().getValue("otscene"));
        assertTrue(plan.getVisible("timecut"));
        assertFalse(plan.getVisible("otscene"));
        FormShowParameter upgrade = plan.getShownForms().get(0);
        assertEquals("wtp_timecutupgrade", upgrade.getFormId());
        // oldTimeCutType is a list of scene type numbers; for this plan it holds the single value
        // 1.
        assertEquals(Collections.singletonList(1), upgrade.getCustomParam("oldTimeCutType"));
        // The tip text is kept in the page cache under "tips", not shown as a notification.
        assertEquals("加班方案按生效日期选择加班规则和工时切分。", plan.getPageCache().get("tips"));
        assertTrue(plan.invokeOperation("save").isSuccess());
    }

    @Test
    public void listCopyOffersTheUpgradeForTheSourcePlan() {
        // The list is not opened through OvertimeTestData.open, so the seed is loaded here
        // directly.
        HostTestSupport.seedFile("seed-overtime.json");
        ListView list = HostTestSupport.openList("wtp_otplan");
        list.select(Collections.singletonList(6001L));
        list.invokeOperation("copy");
        FormShowParameter upgrade = list.getLastChild().getShownForms().get(0);
        assertEquals("wtp_timecutupgrade", upgrade.getFormId());
        assertEquals(Collections.singletonList(1), upgrade.getCustomParam("oldTimeCutType"));
    }

    @Test
    public void ruleEngineScenesComeFromTheRichestRuleAndTheDefaultResult() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6003L);
        FormShowParameter upgrade = plan.getShownForms().get(0);
        // For plan 6003 the types from the rule with the most scenes are 1 and 2, and the default
        // result adds 3 under its own key; the upgrade form opens 673px tall.
        assertEquals(Arrays.asList(1, 2), upgrade.getCustomParam("oldTimeCutType"));
        assertEquals(Collections.singletonList(3), upgrade.getCustomParam("oldTimeCutTypeDef"));
        assertEquals("673px", upgrade.getOpenStyle().getInlineStyleCss().getHeight());
    }

    @Test
    public void refusesRulesAndTimeCutsNewerThanThePlan() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6001L);
        // Only two time cuts are offered for plan 6001.
        assertEquals(2, plan.openF7("timecut", 0).size());
        plan.getModel().setValue("overworkrule", 5002L);
        // Rule 5002 starts after the plan, so the save is refused. Rule 5001 passes that check,
        // but then the in-shift duration item of time cut 1050 starts later than the plan.
        assertFalse(plan.invokeOperation("save").isSuccess());
        assertTrue(plan.getNotifications().contains("规则最早生效时间应早于或等于生效日期。"));
        plan.getModel().setValue("overworkrule", 5001L);
        plan.getModel().setValue("timecut", 1050L);
        assertFalse(plan.invokeOperation("save").isSuccess());
        assertTrue(plan.getNotifications().contains("加班方案生效日期应晚于或等于所选工时切分配置的“班次内时长”考勤项目的生效日期。"));
        plan.getModel().setValue("bsed", null);
        // Without a start date the rule lookup does not open, and the date is requested instead.
        assertNull(plan.openF7("overworkrule", 0));
        assertTrue(plan.getNotifications().contains("请按要求填写“生效日期”。"));
    }

    @Test
    public void ruleEngineWayHidesAndClearsTheRule() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6002L);
        assertTrue(plan.getShownForms().get(0).getCustomParam("oldTimeCutType") instanceof java.util.List);
        assertTrue(plan.getVisible("otscene"));
        // setruleway "2" hides the rule field, drops its required flag, and clears both the rule
        // and the scene.
        plan.getModel().setValue("setruleway", "2");
        assertFalse(plan.getVisible("overworkrule"));
        assertFalse(plan.getMustInput("overworkrule"));
        assertNull(plan.getModel().getValue("overworkrule"));
        assertNull(plan.getModel().getValue("otscene"));
    }
}

/*
 * Drives formula plan 6001 in edit mode from seed-formula.json. The plan opens the rule engine
 * page as its last child; setUp keeps that child as engine and its model as rules. The tests load
 * the policy and its rule rows, add a rule through the design page opened from the engine, move,
 * disable and delete rows, and save from either side. A plan save hands the rule data to the
 * operation as variables. An engine save stores the policy and keeps its default result.
 */
package kd.wtc.wtp.formplugin.web.ruleenging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * A plan whose rules the rule engine sets: the plan's common part, the rule engine page in it
 * and the rule design page.
 */
public class RuleEngingEditTest {

    /**
     * One condition, T01, on param org with operator equals and value 100001, which
     * conditionExpressList references by name; the design page requires a condition before it will
     * save.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"org\",\"operators\":\"equals\","
            + "\"value\":\"100001\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";

    private FormView plan;
    private FormView engine;
    private IDataModel rules;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-formula.json");
        // Each test reopens plan 6001; the engine page is the child the plan opened last.
        plan = HostTestSupport.openForm("wtp_formulaplan", OperationStatus.EDIT, 6001L);
        engine = plan.getLastChild();
        rules = engine.getModel();
    }

    /**
     * Builds a resultList JSON that points at a wtp_formularule record; result(5002L) yields value
     * "5002". In these tests 5001 is accepted, 5002 starts later than the plan, and 5003 is
     * disabled.
     */
    private static String result(long ruleId) {
        return "{\"resultList\":[{\"param\":\"wtp_formularule\",\"value\":\"" + ruleId + "\",\"valueType\":\"1\"}]}";
    }

    /**
     * Collects one field from every rule row in display order, which is how the tests compare rule
     * numbers.
     */
    private List<Object> column(String key) {
        return rules.getEntryEntity("entryrulelist").stream().map(r -> r.get(key)).collect(Collectors.toList());
    }

    /**
     * Sets both the grid selection and the model's current row, since the move and delete
     * operations are checked against a selection.
     */
    private void select(int row) {
        engine.<EntryGrid>getControl("entryrulelist").selectRows(row);
        rules.setEntryCurrentRowIndex("entryrulelist", row);
    }

    @Test
    public void planOpensItsPolicyInTheRuleEnginePage() {
        // With setruleway "2" the advanced condition panel is hidden, and the engine page id is
        // cached under "childpageid" in the plan's page cache.
        assertEquals("2", plan.getModel().getValue("setruleway"));
        assertEquals(Boolean.FALSE, plan.getVisible("advconap"));
        assertEquals(engine.getPageId(), plan.getPageCache().get("childpageid"));
        assertEquals("POL001", rules.getValue("number"));
        assertEquals(java.util.Arrays.asList("R001", "R002"), column("rulenumber"));
        // The filter preview of row 0 is built from the org condition and starts with its
        // bracketed label.
        assertTrue(String.valueOf(rules.getValue("filterconditionpreview", 0)).startsWith("【组织】"));
    }

    @Test
    public void designPageChecksTheRuleAndReturnsItAsTheLastRow() {
        // "newrule" opens the design page as the engine's last child.
        engine.invokeOperation("newrule");
        FormView design = engine.getLastChild();
        // A first save with no condition is refused with notification 0.
        assertFalse(design.invokeOperation("save").isSuccess());
        assertEquals("请设置规则条件。", design.getNotifications().get(0));
        design.<TargetCondition>getControl("ruleconditionap").setValue(CONDITION);
        design.<TargetCondition>getControl("ruleresultap").setValue(result(5002L));
        design.getModel().setValue("name", "分部规则");
        // Result 5002 fails the date check against the plan. The notification list keeps earlier
        // messages, which is why later ones are read at higher indices.
        assertFalse(design.invokeOperation("save").isSuccess());
        assertEquals("返回结果中的“新计算规则”生效日期晚于计算方案的生效日期，请修改。", design.getNotifications().get(1));
        design.<TargetCondition>getControl("ruleresultap").setValue(result(5003L));
        // The third save, with the disabled rule 5003 and a name that repeats row 2, reports both
        // problems at indices 3 and 4.
        assertFalse(design.invokeOperation("save").isSuccess());
        assertEquals("返回结果中的“停用计算规则”已禁用，请修改。", design.getNotifications().get(3));
        assertEquals("“规则名称”与第2行名称重复。", design.getNotifications().get(4));
        design.<TargetCondition>getControl("ruleresultap").setValue(result(5001L));
        design.getModel().setValue("name", "加班规则");
        // With rule 5001 and a new name the save succeeds; closing the page appends the rule as
        // row 3 with ruleorder 3 and writes the row list into the plan's page cache.
        assertTrue(design.invokeOperation("save").isSuccess());
        design.close();
        assertEquals(3, rules.getEntryRowCount("entryrulelist"));
        assertEquals("加班规则", rules.getValue("rulename", 2));
        assertEquals(3, rules.getEntryEntity("entryrulelist").get(2).getInt("ruleorder"));
        assertTrue(plan.getPageCache().get("entryrulelist").contains("加班规则"));
    }

    @Test
    public void movedRulesTakeTheOrdersOfTheirPlaces() {
        // With two rows selected, a move is refused with the single-row message.
        engine.<EntryGrid>getControl("entryrulelist").selectRows(0, 1);
        assertFalse(engine.invokeOperation("moveentryup_").isSuccess());
        assertEquals("只能对选中的一行进行该操作。", engine.getNotifications().get(0));
        // Row 0 cannot move up, so that attempt fails as well.
        select(0);
        assertFalse(engine.invokeOperation("moveentryup_").isSuccess());
        select(1);
        // Moving row 1 up swaps the rule numbers, but ruleorder stays 1, 2 by position.
        engine.invokeOperation("moveentryup_");
        assertEquals(java.util.Arrays.asList("R002", "R001"), column("rulenumber"));
        assertEquals(java.util.Arrays.asList(1, 2), rules.getEntryEntity("entryrulelist").stream()
                .map(r -> r.getInt("ruleorder")).collect(Collectors.toList()));
    }

    @Test
    public void theLastEnabledRuleStaysOnAndDeletesAskFirst() {
        // Turning off row 0 and then row 1 would leave no rule enabled, so row 1 is set back to
        // true and a notification is shown.
        rules.setValue("ruleenable", false, 0);
        rules.setValue("ruleenable", false, 1);
        assertEquals(Boolean.TRUE, rules.getValue("ruleenable", 1));
        assertEquals("请确保至少有一条“使用状态”为开启状态。", engine.getNotifications().get(0));
        // Delete with no selected row fails; with row 0 selected it asks first, and answering Yes
        // removes R001.
        assertFalse(engine.invokeOperation("deleteruleentry").isSuccess());
        select(0);
        engine.invokeOperation("deleteruleentry");
        engine.answerConfirm(MessageBoxResult.Yes);
        assertEquals(java.util.Collections.singletonList("R002"), column("rulenumber"));
    }

    @Test
    public void planSaveHandsTheRulesToTheOperation() {
        // The option passed to save comes back holding setruleway, a policy number starting with
        // FP01 and the rule list JSON.
        OperateOption option = OperateOption.create();
        assertTrue(plan.invokeOperation("save", option).isSuccess());
        assertEquals("2", option.getVariableValue("setruleway"));
        assertTrue(option.getVariableValue("policynumber").startsWith("FP01"));
        assertTrue(option.getVariableValue("entryrulelist").contains("R002"));
    }

    @Test
    public void engineSaveKeepsTheDefaultResultOfThePolicy() {
        // After an engine save, reopening plan 6001 shows the default-result flag on and the
        // default result pointing at rule 5001.
        assertTrue(engine.invokeOperation("save").isSuccess());
        FormView reopened = HostTestSupport.openForm("wtp_formulaplan", OperationStatus.EDIT, 6001L).getLastChild();
        assertEquals(Boolean.TRUE, reopened.getModel().getValue("retrundefault"));
        assertEquals(result(5001L), reopened.<DefaultResult>getControl("defaultresultap").getValue());
    }

    @Test
    public void engineSaveStoresThePolicy() {
        // An engine save writes the renamed policy into brm_policy record 8001.
        rules.setValue("name", "新策略");
        assertTrue(engine.invokeOperation("save").isSuccess());
        assertEquals("新策略", kd.bos.host.MemoryStore.load("brm_policy", 8001L).getString("name"));
    }
}

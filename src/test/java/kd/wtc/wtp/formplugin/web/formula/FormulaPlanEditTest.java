/*
 * Exercises the formula plan form and the plan and rule lists, each test starting from the seeded
 * formula data. The form test shows that the rule lookup depends on org and effective date. It
 * also shows that the rule-setting way decides whether a rule is required and which fields show.
 * The list tests cover copying a plan into a new form and the row counts.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The formula plan form and the plan and rule lists. */
public class FormulaPlanEditTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-formula.json");
    }

    @Test
    public void ruleIsRequiredUnlessTheRuleEngineSetsIt() {
        FormView view = HostTestSupport.openForm("wtp_formulaplan", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // Without an effective date the rule F7 does not open (returns null) and posts the "fill
        // in the effective date" notice.
        assertNull(view.openF7("formularule", 0));
        assertEquals("请按要求填写“生效日期”。", view.getNotifications().get(0));
        model.setValue("createorg", 100000L);
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // With org 100000 and an effective date of 2024-01-01, two rules qualify.
        assertEquals(2, view.openF7("formularule", 0).size());
        view.selectF7(Collections.singletonList(5001L));
        // Clearing the rule makes save fail while the rule is required.
        model.setValue("formularule", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("formularule", 5001L);
        // Setting way "2" clears and hides the rule and hides advconap, so save succeeds without a
        // rule.
        model.setValue("setruleway", "2");
        assertNull(model.getValue("formularule"));
        assertEquals(Boolean.FALSE, view.getVisible("formularule"));
        assertEquals(Boolean.FALSE, view.getVisible("advconap"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void listCopyOfARuleEnginePlanOpensWithItsPolicy() {
        ListView list = HostTestSupport.openList("wtp_formulaplan");
        list.select(Collections.singletonList(6001L));
        list.invokeOperation("copy");
        // The copy runs from the list and opens as its newest child form, which is why
        // getLastChild is read.
        FormView copy = list.getLastChild();
        assertEquals("2", copy.getModel().getValue("setruleway"));
        assertEquals(8001L, copy.getModel().getValue("policyid"));
        assertEquals(Boolean.FALSE, copy.getVisible("advconap"));
    }

    @Test
    public void listsShowThePlansAndRules() {
        assertEquals(2, HostTestSupport.openList("wtp_formulaplan").getRows().size());
        assertEquals(3, HostTestSupport.openList("wtp_formularule").getRows().size());
    }
}

/*
 * Checks the plan's rule lookup and its setting-way switch. The lookup is refused, with a notice
 * naming the effective date, until bsed is set; with 2025-01-01 one rule is offered. Way "2" hides
 * the rule field, drops its required mark and clears the chosen rule. Way "1" makes it required
 * again.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The increase/decrease plan: its rule lookup and the rule engine way that drops the rule.
 */
public class IncrDecrPlanEditTest {

    @Test
    public void ruleLookupFollowsTheEffectiveDateAndEngineWayDropsTheRule() {
        HostTestSupport.seedFile("seed-incdec.json");
        FormView plan = HostTestSupport.openForm("wtp_incdecplan", OperationStatus.ADDNEW, null);
        // openF7 returns null when the lookup does not open, here because bsed is still empty.
        assertNull(plan.openF7("incdecrulef7", 0));
        assertEquals("请按要求填写“生效日期”。", plan.getNotifications().get(0));
        plan.getModel().setValue("bsed", IncDecTestSupport.date("2025-01-01"));
        List<DynamicObject> rules = plan.openF7("incdecrulef7", 0);
        assertEquals(1, rules.size());
        plan.selectF7(Arrays.asList(801L));
        plan.getModel().setValue("setruleway", "2");
        assertEquals(Boolean.FALSE, plan.getVisible("incdecrulef7"));
        assertEquals(Boolean.FALSE, plan.getMustInput("incdecrulef7"));
        // The earlier pick of 801 does not survive the switch, so returning to way "1" needs a new
        // pick.
        assertNull(plan.getModel().getValue("incdecrulef7"));
        plan.getModel().setValue("setruleway", "1");
        assertEquals(Boolean.TRUE, plan.getMustInput("incdecrulef7"));
    }
}

// Stand-in for the attendance platform's link of plans to rule engine policies: it reads the stored
// links (wtp_planruleengine: planid, policyid, ruleset) of the in-memory store.
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class PlanRuleEngineHelper {
    /** The links of the plans to their policies. */
    public static List<DynamicObject> getPolicyByPlanIds(Set<Long> planIds) {
        return new ArrayList<>(MemoryStore.query("wtp_planruleengine",
                Collections.singletonList(new QFilter("planid", "in", planIds)), "id"));
    }
}

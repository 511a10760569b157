package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则引擎策略的读取。
 */
public final class RuleEngingHelper {

    /** The rule engine's policies: number, name, retrundefault, results, entry entryrulelist. */
    private static final String POLICY_ENTITY = "brm_policy";

    private RuleEngingHelper() {
    }

    /** The policy with this id, with its rule entries; null when there is none. */
    public static DynamicObject queryRuleEngingByPlanId(Long policyId) {
        return new HRBaseServiceHelper(POLICY_ENTITY).queryOne(policyId);
    }
}

package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则引擎的数据：场景（brm_scene）、策略（brm_policy，其规则在 entryrulelist）、方案与策略的关联
 * （wtp_planruleengine：planid、policyid、ruleset）和应用（bos_devportal_bizapp）。
 */
public final class RuleEngingHelper {

    private RuleEngingHelper() {
    }

    /** The scene of the number, or null. */
    public static DynamicObject queryScene(String sceneNumber) {
        return new HRBaseServiceHelper("brm_scene").loadDynamicObject(new QFilter("number", "=", sceneNumber));
    }

    /** The id of the app of the number, or null. */
    public static String queryAppIdByNumber(String appNumber) {
        DynamicObject app = new HRBaseServiceHelper("bos_devportal_bizapp").loadDynamicObject(new QFilter("number", "=", appNumber));
        return app == null ? null : app.getString("id");
    }

    /** The association of the plan with its policy (policyid, ruleset), or null. */
    public static DynamicObject queryPolicyDataByPlanId(long planId) {
        return new HRBaseServiceHelper("wtp_planruleengine").loadDynamicObject(new QFilter("planid", "=", planId));
    }

    /** The policy of the id with its rules, or null. */
    public static DynamicObject queryRuleEngingByPlanId(long policyId) {
        return new HRBaseServiceHelper("brm_policy").queryOne(policyId);
    }

    /**
     * Stores the policy that the rule engine page holds (number, name, scene, enable and rules) under its
     * policy id, a new one when it has none, and points the associations that name the policy at the
     * page's rule setting way. The default result lives in the page's DefaultResult control, not in its
     * data entity: the policy keeps the one it has while the page returns it, and drops it when not.
     */
    public static void saveRuleAssociation(DynamicObject pageDy) {
        HRBaseServiceHelper policyHelper = new HRBaseServiceHelper("brm_policy");
        long policyId = pageDy.getLong("policyid");
        DynamicObject policy = policyId == 0L ? null : policyHelper.queryOne(policyId);
        if (policy == null) {
            policy = BusinessDataServiceHelper.newDynamicObject("brm_policy");
            policy.setPkValue(policyId == 0L ? DB.genGlobalLongId() : policyId);
        }
        for (String key : new String[]{"number", "name", "scene", "enable", "retrundefault"}) {
            policy.set(key, pageDy.get(key));
        }
        if (!pageDy.getBoolean("retrundefault")) {
            policy.set("results", null);
        }
        DynamicObjectType ruleType = policy.getDynamicObjectCollection("entryrulelist").getDynamicObjectType();
        DynamicObjectCollection rules = new DynamicObjectCollection(ruleType, policy);
        for (DynamicObject row : pageDy.getDynamicObjectCollection("entryrulelist")) {
            DynamicObject rule = rules.addNew();
            for (String key : new String[]{"id", "rulenumber", "rulename", "ruleorder", "ruleenable", "filtercondition",
                    "filterresult", "ruledescript"}) {
                rule.set(key, row.get(key));
            }
        }
        policy.set("entryrulelist", rules);
        policyHelper.updateOne(policy);
        pageDy.set("policyid", policy.getPkValue());
        HRBaseServiceHelper assocHelper = new HRBaseServiceHelper("wtp_planruleengine");
        for (DynamicObject assoc : assocHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("policyid", "=", policy.getPkValue())})) {
            assoc.set("ruleset", pageDy.getString("ruleset"));
            assocHelper.updateOne(assoc);
        }
    }
}

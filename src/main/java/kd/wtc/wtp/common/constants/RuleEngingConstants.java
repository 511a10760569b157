package kd.wtc.wtp.common.constants;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 规则引擎设置的常量：使用规则引擎的方案。
 */
public interface RuleEngingConstants {

    /**
     * A plan whose rules may be set through the rule engine. Its flag is the plan's form id; its scene
     * (brm_scene number) offers the conditions and results, and the results name rules of its rule form.
     */
    enum Plan {
        FORMULA_PLAN("wtp_formulaplan", "wtp_formulaplan", "wtp_formularule",
                new MultiLangEnumBridge("计算方案", "RuleEngingConstants_0", "wtc-wtp-formplugin"));

        private final String planFlag;
        private final String sceneNumber;
        private final String ruleFormId;
        private final MultiLangEnumBridge planName;

        Plan(String planFlag, String sceneNumber, String ruleFormId, MultiLangEnumBridge planName) {
            this.planFlag = planFlag;
            this.sceneNumber = sceneNumber;
            this.ruleFormId = ruleFormId;
            this.planName = planName;
        }

        public MultiLangEnumBridge getPlanName() {
            return planName;
        }

        /** The plan of the flag, or null. */
        public static Plan getPlanEnum(String planFlag) {
            for (Plan plan : values()) {
                if (plan.planFlag.equals(planFlag)) {
                    return plan;
                }
            }
            return null;
        }

        /** The scene number of the plan of the flag, or null. */
        public static String getSceneNumberByPlanFlag(String planFlag) {
            Plan plan = getPlanEnum(planFlag);
            return plan == null ? null : plan.sceneNumber;
        }

        /** The rule form of the plan of the flag, or null. */
        public static String getRuleFormIdByPlanFlag(String planFlag) {
            Plan plan = getPlanEnum(planFlag);
            return plan == null ? null : plan.ruleFormId;
        }
    }
}

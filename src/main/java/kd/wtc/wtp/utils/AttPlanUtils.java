package kd.wtc.wtp.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 考勤方案类单据的工具。
 */
public final class AttPlanUtils {

    private AttPlanUtils() {
    }

    /**
     * False when the rule that the plan refers to under ruleKey first takes effect after the plan's
     * effective date (bsed, or the plan's own "bsed" when null). A missing rule or date passes.
     */
    public static boolean validateBesd(DynamicObject plan, Date bsed, String ruleKey) {
        Date planBsed = bsed != null ? bsed : plan.getDate("bsed");
        DynamicObject rule = plan.getDynamicObject(ruleKey);
        Date ruleBsed = rule == null ? null : rule.getDate("firstbsed");
        return planBsed == null || ruleBsed == null || !ruleBsed.after(planBsed);
    }
}

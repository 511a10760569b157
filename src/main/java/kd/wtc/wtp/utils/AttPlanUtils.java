package kd.wtc.wtp.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 考勤方案工具
 */
public final class AttPlanUtils {

    private AttPlanUtils() {
    }

    /**
     * Whether the rule that the plan names under ruleKey starts (its earliest effective date
     * "firstbsed") on or before the effective date: the one given, or else the plan's "bsed". With no
     * rule, or no date on either side, there is nothing to compare and it passes.
     */
    public static boolean validateBesd(DynamicObject plan, Date bsed, String ruleKey) {
        Date planBsed = bsed != null ? bsed : plan.getDate("bsed");
        DynamicObject rule = plan.getDynamicObject(ruleKey);
        Date firstBsed = rule == null ? null : rule.getDate("firstbsed");
        return planBsed == null || firstBsed == null || !firstBsed.after(planBsed);
    }
}

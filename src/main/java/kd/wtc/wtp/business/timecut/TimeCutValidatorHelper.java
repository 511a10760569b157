/*
 * Compares work-time cut conditions as sets of terms built by terms(); every public check goes
 * through it, so the order and duplicates of conditions, and the expression's brackets and
 * logicals, play no part.
 */
package kd.wtc.wtp.business.timecut;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * 工作时间切分条件校验：条件（JSON）的每一项写作“参数+运算符+值”，如
 * "timecut.wtbd_stddaterange.dateattribute==DS-0003"，按这些项比较。
 */
public final class TimeCutValidatorHelper {

    private TimeCutValidatorHelper() {
    }

    /**
     * 条件的各项；空条件没有项
     */
    private static Set<String> terms(String json) {
        RuleConditionInfo rule = json == null || json.trim().isEmpty() ? null
                : WTCSerializationUtils.fromJsonString(json, RuleConditionInfo.class);
        if (rule == null || rule.getConditionList() == null) {
            return Collections.emptySet();
        }
        Set<String> terms = new HashSet<>();
        for (ConditionInfo condition : rule.getConditionList()) {
            // A null value adds nothing to the term, so it equals an empty value; a null parameter
            // or operator is written as "null".
            terms.add(condition.getParam() + condition.getOperators() + (condition.getValue() == null ? "" : condition.getValue()));
        }
        return terms;
    }

    /**
     * 条件是否为空
     */
    public static boolean emptyCondition(String json) {
        return terms(json).isEmpty();
    }

    /**
     * 条件未设置时为true（不通过）
     *
     * @param condType 条件类型（前一日、当日、后一日）
     */
    public static boolean checkCondition(String condType, String json) {
        // condType is not read; the result is the same for every type.
        return emptyCondition(json);
    }

    /**
     * 两个条件的项不同时为true
     */
    public static boolean unSameCondition(String json, String otherJson) {
        return !terms(json).equals(terms(otherJson));
    }

    /**
     * 条件不为空，且每一项都在给定的项中
     */
    public static boolean isAllSame(String json, String[] allowed) {
        Set<String> terms = terms(json);
        // e.g. terms {a, b} pass against allowed [a, b, c], while {a, d} or an empty condition
        // fail.
        return !terms.isEmpty() && new HashSet<>(Arrays.asList(allowed)).containsAll(terms);
    }

    /**
     * 同isAllSame，但空条件也算（前一日、后一日未设置时不限制）
     */
    public static boolean isAllSameTimeCut(String json, String[] allowed) {
        return emptyCondition(json) || isAllSame(json, allowed);
    }
}

/*
 * Checks a shift plan's scope condition JSON, returning an empty text when it passes and the same
 * invalid-scope tip for any failure. It first checks each condition for a parameter, an operator
 * and a value, then walks the expression terms keeping a bracket depth.
 */
package kd.wtc.wtp.business.swshift;

import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

/**
 * 灵活班次方案服务
 */
public final class SwShiftPlanService {

    private static final SwShiftPlanService INSTANCE = new SwShiftPlanService();

    private SwShiftPlanService() {
    }

    public static SwShiftPlanService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验规则范围：空范围不限制；每个条件须有参数、运算符和值（为空、不为空除外），括号须成对。
     *
     * @return 不合法时的提示，合法时为空
     */
    public String validateCondition(String json) {
        if (json == null || json.trim().isEmpty()) {
            return "";
        }
        RuleConditionInfo rule = WTCSerializationUtils.fromJsonString(json, RuleConditionInfo.class);
        // JSON that parses to nothing, or has no condition list, passes just as a blank scope
        // does.
        if (rule == null || rule.getConditionList() == null) {
            return "";
        }
        for (ConditionInfo condition : rule.getConditionList()) {
            RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getOperators());
            // A value is required except for IS_NULL and IS_NOT_NULL; an operator code the enum
            // does not know still needs a value.
            boolean noValue = operator == RuleOperatorEnum.IS_NULL || operator == RuleOperatorEnum.IS_NOT_NULL;
            if (isBlank(condition.getParam()) || isBlank(condition.getOperators())
                    || (!noValue && isBlank(condition.getValue()))) {
                return SwShiftKDString.limitScopeInvalid();
            }
        }
        int depth = 0;
        List<ConditionExpressInfo> terms = rule.getConditionExpressList();
        for (int i = 0; terms != null && i < terms.size(); i++) {
            // Each term adds the '(' in its left bracket and subtracts the ')' in its right one;
            // going below zero means a close before its open, e.g. ")A" then "(B" fails at the
            // first term although the totals match.
            depth += count(terms.get(i).getLeftBracket(), '(') - count(terms.get(i).getRightBracket(), ')');
            if (depth < 0) {
                return SwShiftKDString.limitScopeInvalid();
            }
        }
        return depth == 0 ? "" : SwShiftKDString.limitScopeInvalid();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int count(String text, char c) {
        return text == null ? 0 : (int) text.chars().filter(ch -> ch == c).count();
    }
}

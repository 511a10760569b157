/*
 * Turns the rule engine's condition and result JSON into one readable line each, as used for the
 * preview columns of the rule list. getConditionPreviewStr reads the conditions into a map by
 * name, then walks the expression terms in order and writes each through conditionText;
 * getResultPreviewStr lists the results. Both return an empty text, never null, when the JSON is
 * blank or holds no list.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;

/**
 * 规则条件与结果预览：把规则条件、结果（JSON）写成一句可读的话。
 */
public final class RulePreviewUtil {

    private RulePreviewUtil() {
    }

    /**
     * Each term of the expression becomes "【parameter】operator value" (the value left out for the
     * null checks), with its brackets, joined by the shown words for and/or. Blank JSON, or a rule
     * without terms, gives an empty text.
     */
    public static String getConditionPreviewStr(String json) {
        RuleConditionInfo rule = json == null || json.trim().isEmpty() ? null
                : WTCSerializationUtils.fromJsonString(json, RuleConditionInfo.class);
        if (rule == null || rule.getConditionList() == null || rule.getConditionExpressList() == null) {
            return "";
        }
        // Terms refer to conditions by name: with duplicate names the later condition wins, and a
        // term whose name matches none is shown by its bare name.
        Map<String, ConditionInfo> byName = new HashMap<>();
        for (ConditionInfo condition : rule.getConditionList()) {
            byName.put(condition.getName(), condition);
        }
        StringBuilder text = new StringBuilder();
        List<ConditionExpressInfo> terms = rule.getConditionExpressList();
        for (ConditionExpressInfo term : terms) {
            text.append(term.getLeftBracket() == null ? "" : term.getLeftBracket().trim());
            ConditionInfo condition = byName.get(term.getName());
            text.append(condition == null ? term.getName() : conditionText(condition));
            text.append(term.getRightBracket() == null ? "" : term.getRightBracket().trim());
            // The logical word follows its own term, padded with spaces; any value other than
            // "and" or "or" (a missing one included) adds nothing, while one set on the last term
            // is still written at the end.
            if ("and".equals(term.getLogical())) {
                text.append(' ').append(IncDecConfKDStringHelper.and()).append(' ');
            } else if ("or".equals(term.getLogical())) {
                text.append(' ').append(IncDecConfKDStringHelper.or()).append(' ');
            }
        }
        return text.toString();
    }

    /** Each result as "【parameter】value", joined by "；". Blank JSON, or no results, gives an empty text. */
    public static String getResultPreviewStr(String json) {
        RuleResultInfo rule = json == null || json.trim().isEmpty() ? null
                : WTCSerializationUtils.fromJsonString(json, RuleResultInfo.class);
        if (rule == null || rule.getResultList() == null) {
            return "";
        }
        StringJoiner text = new StringJoiner("；");
        for (ResultInfo result : rule.getResultList()) {
            // A null value shows as nothing, but a null parameter is written as "null" by string
            // concatenation.
            text.add("【" + result.getParam() + "】" + (result.getValue() == null ? "" : result.getValue()));
        }
        return text.toString();
    }

    private static String conditionText(ConditionInfo condition) {
        // Display texts are preferred over the raw parameter and value; a known operator shows its
        // enum name, an unknown code shows as it is. For the null checks the value is dropped even
        // when set: e.g. parameter P with IS_NULL and value 5 gives "【P】" plus the operator name
        // only.
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getOperators());
        String param = condition.getDisplayParam() != null ? condition.getDisplayParam() : condition.getParam();
        String value = condition.getDisplayValue() != null ? condition.getDisplayValue() : condition.getValue();
        boolean noValue = operator == RuleOperatorEnum.IS_NULL || operator == RuleOperatorEnum.IS_NOT_NULL;
        return "【" + param + "】" + (operator == null ? condition.getOperators() : operator.getName())
                + (noValue || value == null ? "" : value);
    }
}

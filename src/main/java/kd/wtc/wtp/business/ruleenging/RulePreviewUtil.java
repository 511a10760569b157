package kd.wtc.wtp.business.ruleenging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

/**
 * 规则条件的预览文本。
 */
public final class RulePreviewUtil {

    private RulePreviewUtil() {
    }

    /**
     * The condition (JSON) as a person reads it: each term of its expression as parameter, operator
     * and value (display texts where given), with its brackets, joined by the words for and/or.
     * Empty for an empty condition.
     */
    public static String getConditionPreviewStr(String conditionJson) {
        RuleConditionInfo rule = conditionJson == null || conditionJson.trim().isEmpty() ? null
                : JSON.parseObject(conditionJson, RuleConditionInfo.class);
        if (rule == null || rule.getConditionList() == null || rule.getConditionExpressList() == null) {
            return "";
        }
        Map<String, ConditionInfo> byName = new HashMap<>();
        for (ConditionInfo c : rule.getConditionList()) {
            byName.put(c.getName(), c);
        }
        StringBuilder text = new StringBuilder();
        List<ConditionExpressInfo> terms = rule.getConditionExpressList();
        for (ConditionExpressInfo term : terms) {
            ConditionInfo c = byName.get(term.getName());
            text.append(nonNull(term.getLeftBracket()));
            if (c != null) {
                text.append(firstOf(c.getDisplayParam(), c.getParam())).append(' ').append(nonNull(c.getOperators()));
                String value = firstOf(c.getDisplayValue(), c.getValue());
                if (!value.isEmpty()) {
                    text.append(' ').append(value);
                }
            }
            text.append(nonNull(term.getRightBracket()));
            if ("and".equals(term.getLogical())) {
                text.append(' ').append(ResManager.loadKDString("且", "RulePreviewUtil_0", "wtc-wtp-business")).append(' ');
            } else if ("or".equals(term.getLogical())) {
                text.append(' ').append(ResManager.loadKDString("或", "RulePreviewUtil_1", "wtc-wtp-business")).append(' ');
            }
        }
        return text.toString();
    }

    private static String firstOf(String display, String raw) {
        return display != null && !display.isEmpty() ? display : nonNull(raw);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

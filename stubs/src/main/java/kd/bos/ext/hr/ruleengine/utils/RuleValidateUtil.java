// Stand-in for the HR rule engine's check of a rule condition (JSON): every term names a condition,
// brackets pair up, terms are linked by "and"/"or" with nothing after the last, and, when asked, every
// condition has a parameter, an operator and a value (the null checks need none).
package kd.bos.ext.hr.ruleengine.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {
    /** Checks the condition, its values too. */
    public static RuleValidateInfo validCondition(String conditions) {
        return validCondition(conditions, true);
    }

    public static RuleValidateInfo validCondition(String conditions, boolean checkValue) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleConditionInfo rule = JSON.parseObject(conditions, RuleConditionInfo.class);
        List<ConditionInfo> list = rule == null ? null : rule.getConditionList();
        if (list == null || list.isEmpty()) {
            info.getMsgList().add("条件不能为空。");
            return info;
        }
        Set<String> names = new HashSet<>();
        for (ConditionInfo c : list) {
            names.add(c.getName());
            boolean noValue = "is_null".equals(c.getOperators()) || "is_not_null".equals(c.getOperators());
            if (checkValue && (empty(c.getParam()) || empty(c.getOperators()) || (!noValue && empty(c.getValue())))) {
                info.getMsgList().add(String.format("条件%s设置不完整。", c.getName()));
            }
        }
        List<ConditionExpressInfo> terms = rule.getConditionExpressList();
        if (terms == null || terms.isEmpty()) {
            info.getMsgList().add("条件表达式不能为空。");
            return info;
        }
        int depth = 0;
        for (int i = 0; i < terms.size(); i++) {
            ConditionExpressInfo term = terms.get(i);
            if (!names.contains(term.getName())) {
                info.getMsgList().add(String.format("条件表达式中的%s不存在。", term.getName()));
            }
            depth += empty(term.getLeftBracket()) ? 0 : 1;
            depth -= empty(term.getRightBracket()) ? 0 : 1;
            boolean last = i == terms.size() - 1;
            if (depth < 0 || last == !empty(term.getLogical())) {
                info.getMsgList().add("条件表达式格式错误。");
                return info;
            }
        }
        if (depth != 0) {
            info.getMsgList().add("条件表达式的括号不匹配。");
        }
        return info;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

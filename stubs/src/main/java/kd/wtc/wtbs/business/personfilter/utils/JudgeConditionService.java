// Stand-in for the attendance platform's check of a person filter condition (rule condition JSON): it
// runs the rule engine's check with values required and reports "isSucess" and, on failure, "errorMsg".
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;

public class JudgeConditionService {
    public static Map<String, Object> checkConfigJson(String conditionJson) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        Map<String, Object> result = new HashMap<>();
        result.put("isSucess", info.isSuccess());
        if (!info.isSuccess()) {
            result.put("errorMsg", String.join(",", info.getMsgList()));
        }
        return result;
    }
}

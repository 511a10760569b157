// Stand-in for the attendance platform's check of a person range condition (JSON): the rule engine's
// check, with values required; the answer is {"isSucess": ..., "errorMsg": ...}.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;

public class JudgeConditionService {
    public static Map<String, Object> checkConfigJson(String conditions) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
        Map<String, Object> result = new HashMap<>(4);
        result.put("isSucess", info.getMsgList().isEmpty());
        result.put("errorMsg", String.join(" ", info.getMsgList()));
        return result;
    }
}

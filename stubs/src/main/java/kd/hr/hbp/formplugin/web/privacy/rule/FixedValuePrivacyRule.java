// Stand-in for one of the HR platform's privacy rules: the field takes the value that the rule's
// parameters give ({"value": ...}), or "***" when they give none.
package kd.hr.hbp.formplugin.web.privacy.rule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class FixedValuePrivacyRule implements IPrivacyRule {
    @Override
    public Object getPrivacyRuleResult(String params, DynamicObject data) {
        JSONObject json = params == null || params.trim().isEmpty() ? new JSONObject() : JSON.parseObject(params);
        return json.containsKey("value") ? json.get("value") : "***";
    }
}

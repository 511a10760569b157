// Stand-in for the HR platform's privacy rule: computes the anonymized value of a row's field.
package kd.hr.hbp.formplugin.web.privacy.rule;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPrivacyRule {
    Object getPrivacyRuleResult(String params, DynamicObject data);
}

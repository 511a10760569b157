// Stand-in for the HR rule engine's rule result control: the results (JSON) that a rule returns,
// entered by a person through the host, on the scene's output parameters.
package kd.bos.ext.hr.ruleengine.controls;

public class RuleResult extends RuleCondition {
}

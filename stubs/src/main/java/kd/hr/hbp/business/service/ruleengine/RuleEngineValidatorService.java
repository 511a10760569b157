// Stand-in for the HR rule engine's validator: a parameter code is letters, digits and underscores, and
// does not start with a digit.
package kd.hr.hbp.business.service.ruleengine;

public final class RuleEngineValidatorService {

    private RuleEngineValidatorService() {
    }

    public static boolean validateParamCode(String code) {
        return code != null && code.matches("[A-Za-z_][A-Za-z0-9_]*");
    }
}

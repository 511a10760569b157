// Stand-in for the attendance platform's types of a rule condition's parameter.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleParamTypeEnum {
    NUMBER("number");

    private final String value;

    RuleParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

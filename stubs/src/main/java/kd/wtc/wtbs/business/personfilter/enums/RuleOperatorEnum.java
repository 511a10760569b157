// Stand-in for the attendance platform's operators of a rule condition: the value stored in the
// condition and the name shown for it.
package kd.wtc.wtbs.business.personfilter.enums;

import kd.bos.dataentity.resource.ResManager;

public enum RuleOperatorEnum {
    EQUAL("=", "等于"),
    NOT_EQUAL("!=", "不等于"),
    GREATER_THAN(">", "大于"),
    GREATER_OR_EQUAL(">=", "大于等于"),
    LESS_THAN("<", "小于"),
    LESS_OR_EQUAL("<=", "小于等于"),
    IN("in", "包含"),
    NOT_IN("not_in", "不包含"),
    IS_NULL("is_null", "为空"),
    IS_NOT_NULL("is_not_null", "不为空");

    private final String value;
    private final String name;

    RuleOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, "RuleOperatorEnum_" + ordinal(), "wtc-wtbs-business");
    }

    /** The operator stored as the value, or null when there is none. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}

// Stand-in for the attendance platform's business types of an attendance policy (its "type").
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {
    SUPPLE("supple");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Period confirmation has one month value, LAST_MOUTH, stored as code "A".
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 按期间确认的范围所在月份：上月
 */
public enum AttConfirmScopeEnum {
    LAST_MOUTH("A");

    private final String code;

    AttConfirmScopeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Defines only the fixed-value limit method, code A. QTQualificationInfo treats any other method
 * code as a percentage limit.
 */
package kd.wtc.wtp.enums.quota;

/**
 * 资质的限制方式：固定值按数量限制；其他方式按比例限制
 */
public enum QTLimitMethodEnum {
    FIXED_VALE("A");

    private final String code;

    QTLimitMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

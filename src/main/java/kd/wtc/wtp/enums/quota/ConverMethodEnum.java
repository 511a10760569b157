/*
 * Maps the two onboarding conversion methods to the stored single-letter codes A and B, which
 * getCode returns.
 */
package kd.wtc.wtp.enums.quota;

/**
 * 入职折算方式
 */
public enum ConverMethodEnum {
    /**
     * 按月折算
     */
    CONVER_MONTH("A"),
    /**
     * 按周期折算
     */
    CONVER_PERIOD("B");

    private final String code;

    ConverMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * The single daily-confirmation range unit, NORMAL, is stored as code "A".
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 按日确认的生成范围单位：自然日
 */
public enum AttConDayTypeEnum {
    NORMAL("A");

    private final String code;

    AttConDayTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

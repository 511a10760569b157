/*
 * Gives the two qualification judgement types their stored codes: A for an attendance item and B
 * for a variable condition.
 */
package kd.wtc.wtp.enums.quota;

/**
 * 资质的判定类型：按考勤项目或按变量条件
 */
public enum QTQualityTypeEnum {
    ATTITEM("A"),
    CONDITION("B");

    private final String code;

    QTQualityTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

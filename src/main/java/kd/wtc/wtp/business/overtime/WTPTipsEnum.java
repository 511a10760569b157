/*
 * Maps the single-letter codes of the overtime deduction mode dropdown to constants and back.
 */
package kd.wtc.wtp.business.overtime;

/**
 * 加班抵扣类型（抵扣方式下拉的值）。
 */
public enum WTPTipsEnum {

    /** 固定时长：按次数扣除固定时长。 */
    DEDUCTION_FIXED_DURATION("B"),
    /** 休息时段：按班次休息时段扣除。 */
    DEDUCTION_RESTRERIOD("C"),
    /** 固定时段：扣除所列时段。 */
    DEDUCTION_FIXED_PERIOD_TIME("E");

    private final String type;

    WTPTipsEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The type with this value, or null. */
    public static WTPTipsEnum getEnumByType(String type) {
        for (WTPTipsEnum value : values()) {
            // A null or unknown code, such as "A", matches no constant, so the loop falls through
            // and null is returned.
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}

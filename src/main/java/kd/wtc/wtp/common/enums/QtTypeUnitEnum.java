package kd.wtc.wtp.common.enums;

import kd.wtc.wtp.enums.quota.QTTypleUnitEnum;

/**
 * 定额类型的单位：展示名称及对应的考勤项目单位，取自 {@link QTTypleUnitEnum}
 */
public final class QtTypeUnitEnum {

    private QtTypeUnitEnum() {
    }

    /**
     * The unit's display name, or "" for an unknown or missing code.
     */
    public static String getRetDesc(String code) {
        QTTypleUnitEnum unit = QTTypleUnitEnum.getEnumByCode(code);
        return unit == null ? "" : unit.getDesc();
    }

    /**
     * The attendance item unit that matches the quota type's unit, or null for an unknown code.
     */
    public static String getAttItemUnit(String code) {
        QTTypleUnitEnum unit = QTTypleUnitEnum.getEnumByCode(code);
        return unit == null ? null : unit.getItemCode();
    }
}

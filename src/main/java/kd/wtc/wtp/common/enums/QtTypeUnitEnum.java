package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额类型的单位：编码、展示名称及对应的考勤项目单位
 */
public enum QtTypeUnitEnum {
    DAY("A", "天", "QtTypeUnitEnum_0", "day"),
    HOUR("B", "小时", "QtTypeUnitEnum_1", "hour"),
    MINUTE("C", "分钟", "QtTypeUnitEnum_2", "minute");

    private final String code;
    private final String desc;
    private final String resId;
    private final String attItemUnit;

    QtTypeUnitEnum(String code, String desc, String resId, String attItemUnit) {
        this.code = code;
        this.desc = desc;
        this.resId = resId;
        this.attItemUnit = attItemUnit;
    }

    private static QtTypeUnitEnum of(String code) {
        for (QtTypeUnitEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The unit's display name, or "" for an unknown or missing code.
     */
    public static String getRetDesc(String code) {
        QtTypeUnitEnum unit = of(code);
        return unit == null ? "" : ResManager.loadKDString(unit.desc, unit.resId, "wtc-wtp-common");
    }

    /**
     * The attendance item unit that matches the quota type's unit, or null for an unknown code.
     */
    public static String getAttItemUnit(String code) {
        QtTypeUnitEnum unit = of(code);
        return unit == null ? null : unit.attItemUnit;
    }
}

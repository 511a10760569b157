/*
 * Pairs each quota type unit code (A, B, C) with the unit code of the matching attendance item and
 * a localized name. The constant is found from its stored code through getEnumByCode.
 */
package kd.wtc.wtp.enums.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额类型的单位，及与之对应的考勤项目单位
 */
public enum QTTypleUnitEnum {
    DAY("A", "day", "天", "QTTypleUnitEnum_0"),
    HOUR("B", "hour", "小时", "QTTypleUnitEnum_1"),
    MINUTE("C", "minute", "分钟", "QTTypleUnitEnum_2");

    private final String code;
    /**
     * This is the lower-case unit code of the attendance item, such as "hour" for code B, for
     * comparing a quota type against an item.
     */
    private final String itemCode;
    private final String desc;
    private final String resId;

    QTTypleUnitEnum(String code, String itemCode, String desc, String resId) {
        this.code = code;
        this.itemCode = itemCode;
        this.desc = desc;
        this.resId = resId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getDesc() {
        // The name is loaded from the formplugin bundle on each call.
        return ResManager.loadKDString(desc, resId, "wtc-wtp-formplugin");
    }

    /**
     * Returns null for an unknown code.
     */
    public static QTTypleUnitEnum getEnumByCode(String code) {
        // The code is checked with equals on each constant, so a null code matches nothing and
        // returns null instead of throwing.
        for (QTTypleUnitEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Maps one-letter codes for an overtime time period to enum constants, each with a label loaded
 * through MultiLangEnumBridge; getByKey finds a constant by its code and getValue yields its label
 * text.
 */
package kd.wtc.wtp.formplugin.web.wtpenum;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 加班申请时间段 多语言
 */
public enum OTTimePeriodEnum {
    NEXTDAY("C", new MultiLangEnumBridge("次日", "OTTimePeriodEnum_0", "wtc-wtp-formplugin")),
    TODAY("D", new MultiLangEnumBridge("当日", "OTTimePeriodEnum_1", "wtc-wtp-formplugin")),
    YESTERDAY("Q", new MultiLangEnumBridge("昨天","OTTimePeriodEnum_2","wtc-wtp-formplugin"))
    ;
    String key;
    MultiLangEnumBridge value;

    OTTimePeriodEnum(String key, MultiLangEnumBridge value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Matching ignores case, so "c" and "C" both give NEXTDAY; an unknown code or a null argument
     * returns null.
     */
    public static OTTimePeriodEnum getByKey(String key) {
        for (OTTimePeriodEnum otTimePeriodEnum : OTTimePeriodEnum.values()) {
            if (otTimePeriodEnum.key.equalsIgnoreCase(key)) {
                return otTimePeriodEnum;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value.loadKDString();
    }
}

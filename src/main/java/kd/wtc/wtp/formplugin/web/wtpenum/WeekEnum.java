/*
 * Links each weekday to a lowercase English name, a multi-language label and a digit string from
 * "1" for Monday to "7" for Sunday. Three static lookups each scan values() in declaration order
 * and return the first match or null, while getZhWeek loads the label text.
 */
package kd.wtc.wtp.formplugin.web.wtpenum;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 周
 */
public enum WeekEnum {
    MONDAY("monday", new MultiLangEnumBridge("星期一", "WeekEnum_0", "wtc-wtp-formplugin"), "1"),
    TUESDAY("tuesday", new MultiLangEnumBridge("星期二", "WeekEnum_1", "wtc-wtp-formplugin"), "2"),
    WEDNESDAY("wednesday", new MultiLangEnumBridge("星期三", "WeekEnum_2", "wtc-wtp-formplugin"), "3"),
    THURSDAY("thursday", new MultiLangEnumBridge("星期四", "WeekEnum_3", "wtc-wtp-formplugin"), "4"),
    FRIDAY("friday", new MultiLangEnumBridge("星期五", "WeekEnum_4", "wtc-wtp-formplugin"), "5"),
    SATURDAY("saturday", new MultiLangEnumBridge("星期六", "WeekEnum_5", "wtc-wtp-formplugin"), "6"),
    SUNDAY("sunday", new MultiLangEnumBridge("星期天", "WeekEnum_6", "wtc-wtp-formplugin"), "7")

    ;
    String enWeek;
    MultiLangEnumBridge zhWeek;
    String val;

    WeekEnum(String enWeek, MultiLangEnumBridge zhWeek, String val) {
        this.enWeek = enWeek;
        this.zhWeek = zhWeek;
        this.val = val;
    }

    /**
     * Finds the constant by comparing label objects with equals, not label text; no match returns
     * null.
     */
    public static WeekEnum getEnWeek(MultiLangEnumBridge zhWeek) {
        for (WeekEnum value : WeekEnum.values()) {
            if (value.zhWeek.equals(zhWeek)) {
                return value;
            }
        }
        return null;
    }
    /**
     * Matches the English name exactly and case-sensitively, so "friday" gives FRIDAY but "Friday"
     * gives null.
     */
    public static WeekEnum getZhWeek(String enWeek) {
        for (WeekEnum value : WeekEnum.values()) {
            if (value.enWeek.equals(enWeek)) {
                return value;
            }
        }
        return null;
    }
    /**
     * Matches the digit string exactly, so "7" gives SUNDAY while "0" or "8" give null.
     */
    public static WeekEnum getValue(String val) {
        for (WeekEnum value : WeekEnum.values()) {
            if (value.val.equals(val)) {
                return value;
            }
        }
        return null;
    }
    public String getEnWeek() {
        return enWeek;
    }

    public String getZhWeek() {
        return zhWeek.loadKDString();
    }

    public String getVal() {
        return val;
    }
}

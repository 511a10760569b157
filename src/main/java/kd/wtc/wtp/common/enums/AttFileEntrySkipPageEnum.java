/*
 * Maps each schedule field key of the file to the form id of the rule page its hyperlink opens.
 * getPageSig scans the values in declaration order and returns the first match.
 */
package kd.wtc.wtp.common.enums;

/**
 * 档案排班的规则字段与点击其超链接时打开的规则页面
 */
public enum AttFileEntrySkipPageEnum {
    PAGE_TIMEZONE("timezone", "inte_timezone"),
    PAGE_WORKSCHEDULE("workschedule", "wtbd_workschedule"),
    PAGE_VAPLAN("vaplan", "wtp_vaplan"),
    PAGE_QTPLAN("qtplan", "wtp_qtscheme"),
    PAGE_TPPLAN("tpplan", "wtp_tpplan"),
    PAGE_OTPLAN("otplan", "wtp_otplan"),
    PAGE_EXPLAN("explan", "wtp_exscheme"),
    PAGE_ADPLAN("adplan", "wtp_adplan"),
    PAGE_FMPLAN("fmplan", "wtp_fmplan");

    private final String key;
    private final String value;

    AttFileEntrySkipPageEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The page of the rule that a schedule field refers to, or null for a field without one. */
    public static String getPageSig(String key) {
        // This is a linear scan over nine values. Because the call is value.key.equals(key), a
        // null key returns null instead of throwing.
        for (AttFileEntrySkipPageEnum value : values()) {
            if (value.key.equals(key)) {
                return value.value;
            }
        }
        return null;
    }
}

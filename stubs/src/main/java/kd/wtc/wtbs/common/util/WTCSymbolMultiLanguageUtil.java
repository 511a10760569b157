// Stand-in for the attendance platform's punctuation by language; the user's language is zh_CN.
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {
    public static String getOpenQuotaSymbol() {
        return "“";
    }

    public static String getCloseQuotaSymbol() {
        return "”";
    }

    public static String getCaesuraSymbol() {
        return "、";
    }

    public static String getCommonSymbol() {
        return "，";
    }
}

// Stand-in for the attendance platform's string helpers.
package kd.wtc.wtbs.common.util;

/**
 * Null-aware string tests and joins; joinStr drops null parts, while joinOnComma writes them as
 * "null".
 */
public class WTCStringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String joinStr(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part == null ? "" : part);
        }
        return sb.toString();
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String join(java.util.Collection<String> parts, String separator) {
        return String.join(separator, parts);
    }
}

// Stand-in for the attendance platform's string helpers.
package kd.wtc.wtbs.common.util.third.util;

/**
 * Null-aware text tests; blank means null or only characters that trim removes, and equals
 * compares content across CharSequence types.
 */
public class StringUtils {
    public static boolean contains(CharSequence s, CharSequence part) {
        return s != null && part != null && s.toString().contains(part);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return s != null && !s.toString().trim().isEmpty();
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean equalsAny(CharSequence s, CharSequence... candidates) {
        for (CharSequence candidate : candidates) {
            if (equals(s, candidate)) {
                return true;
            }
        }
        return false;
    }
}

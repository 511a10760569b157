// Stand-in for the attendance platform's array helpers.
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils {
    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}

// Stand-in for the attendance platform's array helpers.
package kd.wtc.wtbs.common.util.third.util;

/**
 * Null-aware array emptiness and containment tests, and unboxing of Integer arrays to int arrays.
 */
public class ArrayUtils {
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean contains(Object[] array, Object value) {
        return array != null && java.util.Arrays.asList(array).contains(value);
    }

    public static int[] toPrimitive(Integer[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}

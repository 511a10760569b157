// Stand-in for the attendance platform's number helpers.
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils {
    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }
}

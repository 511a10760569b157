// Stand-in for the attendance platform's map helpers.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public class MapUtils {
    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}

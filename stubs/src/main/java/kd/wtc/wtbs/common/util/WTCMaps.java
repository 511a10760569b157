// Stand-in for the attendance platform's map helpers.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {
    private WTCMaps() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}

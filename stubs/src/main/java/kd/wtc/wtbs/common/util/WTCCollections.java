// Stand-in for the attendance platform's collection helpers.
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Treats a null collection or map the same as an empty one.
 */
public class WTCCollections {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(java.util.Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(java.util.Map<?, ?> m) {
        return m == null || m.isEmpty();
    }
}

// Stand-in for the attendance platform's mutex of a data object's action: in memory, one holder at a time.
package kd.wtc.wtbs.common.concurrent;

import java.util.HashSet;
import java.util.Set;

public class WTCMutexHelper {
    private static final Set<String> HELD = new HashSet<>();

    private static String lock(String entity, String action, String dataKey) {
        return entity + "/" + action + "/" + dataKey;
    }

    /** Takes the lock; false when it is held already. */
    public static synchronized boolean require(String entity, String action, String dataKey) {
        return HELD.add(lock(entity, action, dataKey));
    }

    public static synchronized void release(String entity, String action, String dataKey) {
        HELD.remove(lock(entity, action, dataKey));
    }
}

// Stand-in for the host platform's data lock service: locks held in memory, keyed by data id, form and
// operation; a second request for a held lock is refused until it is released.
package kd.bos.mutex;

import java.util.HashSet;
import java.util.Set;

public class DataMutex {
    private static final Set<String> LOCKS = new HashSet<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String dataId, String entityKey, String operationKey) {
        return entityKey + "/" + dataId + "/" + operationKey;
    }

    /** Takes the lock; false when it is held already. */
    public boolean require(String dataId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            return LOCKS.add(key(dataId, entityKey, operationKey));
        }
    }

    public boolean release(String dataId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            return LOCKS.remove(key(dataId, entityKey, operationKey));
        }
    }

    /** Host side: a fresh run holds no locks. */
    public static void clear() {
        synchronized (LOCKS) {
            LOCKS.clear();
        }
    }
}

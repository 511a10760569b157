// Stand-in for the host platform's data mutex: locks of a data row for an operation, kept in memory. The
// one user holds a lock again without waiting; a lock held by another user refuses.
package kd.bos.mutex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public final class DataMutex {
    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String dataId, String entityNumber, String operationKey) {
        return entityNumber + "|" + operationKey + "|" + dataId;
    }

    /** Takes the lock; false when another user holds it. */
    public boolean require(String dataId, String entityNumber, String operationKey) {
        long user = RequestContext.get().getCurrUserId();
        Long holder = LOCKS.putIfAbsent(key(dataId, entityNumber, operationKey), user);
        return holder == null || holder == user;
    }

    /** The user who holds the lock, or null. */
    public Long getHolder(String dataId, String entityNumber, String operationKey) {
        return LOCKS.get(key(dataId, entityNumber, operationKey));
    }

    public boolean release(String dataId, String entityNumber, String operationKey) {
        return LOCKS.remove(key(dataId, entityNumber, operationKey)) != null;
    }
}

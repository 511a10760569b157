// Stand-in for the host platform's algo cache of data sets, in memory.
package kd.bos.algo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Algo {
    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong();

    private Algo() {
    }

    static CachedDataSet cache(List<Row> rows) {
        CachedDataSet cached = new CachedDataSet("algo-" + NEXT.incrementAndGet(), rows);
        CACHE.put(cached.getCacheId(), cached);
        return cached;
    }

    /** The cached data set; an unknown or removed id throws, as an expired cache does. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet cached = cacheId == null ? null : CACHE.get(cacheId);
        if (cached == null) {
            throw new IllegalStateException("data set cache " + cacheId + " not found");
        }
        return cached;
    }

    public static void removeCacheDataSet(String cacheId) {
        if (cacheId != null) {
            CACHE.remove(cacheId);
        }
    }
}

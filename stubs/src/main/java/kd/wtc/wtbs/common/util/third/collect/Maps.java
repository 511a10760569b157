// Stand-in for the attendance platform's map factory.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Creates hash maps whose capacity is max(16, size*4/3+1), so the expected entries fit.
 */
public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(Math.max(16, expectedSize * 4 / 3 + 1));
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return new LinkedHashMap<>(Math.max(16, expectedSize * 4 / 3 + 1));
    }
}

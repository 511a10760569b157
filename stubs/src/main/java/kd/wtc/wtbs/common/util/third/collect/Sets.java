// Stand-in for the attendance platform's set factory.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public class Sets {
    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return new HashSet<>(Math.max(16, expectedSize * 4 / 3 + 1));
    }
}

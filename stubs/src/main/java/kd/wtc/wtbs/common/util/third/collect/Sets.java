// Stand-in for the attendance platform's set factory.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Creates hash sets from given elements or an expected size.
 */
public class Sets {
    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return new HashSet<>(Math.max(16, expectedSize * 4 / 3 + 1));
    }
}

// Stand-in for the attendance platform's list factory.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds array lists and splits a list into consecutive sublist views of the given size, the last
 * one possibly shorter.
 */
public class Lists {
    /** Consecutive sublists of the given size (the last may be shorter). */
    public static <E> java.util.List<java.util.List<E>> partition(java.util.List<E> list, int size) {
        java.util.List<java.util.List<E>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(list.subList(i, Math.min(list.size(), i + size)));
        }
        return parts;
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return new ArrayList<>(capacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return new ArrayList<>(expectedSize);
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}

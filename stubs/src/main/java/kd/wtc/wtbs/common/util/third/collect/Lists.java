// Stand-in for the attendance platform's list factory.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public class Lists {
    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return new ArrayList<>(expectedSize);
    }
}

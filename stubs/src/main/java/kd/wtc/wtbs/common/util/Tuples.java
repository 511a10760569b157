// Stand-in for the attendance platform's tuples.
package kd.wtc.wtbs.common.util;

/**
 * Builds pairs whose two public fields are final.
 */
public final class Tuples {
    private Tuples() {
    }

    public static <A, B> Tuple2<A, B> of(A item1, B item2) {
        return new Tuple2<>(item1, item2);
    }

    public static class Tuple2<A, B> {
        public final A item1;
        public final B item2;

        public Tuple2(A item1, B item2) {
            this.item1 = item1;
            this.item2 = item2;
        }
    }
}

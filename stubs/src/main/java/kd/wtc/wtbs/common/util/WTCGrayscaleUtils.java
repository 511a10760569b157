// Stand-in for the attendance platform's grayscale (feature switch) helpers. A feature is open when the
// in-memory entity "wtbs_grayscale" holds a row with its number and open = true.
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class WTCGrayscaleUtils {
    /** The preset accounting steps that belong to the elastic working hours feature. */
    public static final Set<Long> ELASTIC_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(1510L, 1520L)));

    /** True when the elastic working hours feature is open. */
    public static boolean isElastictityOpen() {
        return !MemoryStore.query("wtbs_grayscale", Arrays.asList(new QFilter("number", "=", "elasticity"),
                new QFilter("open", "=", Boolean.TRUE)), null).isEmpty();
    }
}

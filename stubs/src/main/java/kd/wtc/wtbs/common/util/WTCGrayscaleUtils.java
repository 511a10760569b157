// Stand-in for the attendance platform's grayscale (feature) switches, read from the project
// parameters; a feature not switched on is off.
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCGrayscaleUtils {
    private WTCGrayscaleUtils() {
    }

    /** The preset accounting steps that belong to the elastic working hours feature. */
    public static final Set<Long> ELASTIC_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(1510L, 1520L)));

    /** True when the elastic working hours feature is switched on. */
    public static boolean isElastictityOpen() {
        return WTCAppContextHelper.getProjectParams().getBoolean("elasticity_grayscale", Boolean.FALSE);
    }

    public static boolean isFormulaOpen() {
        return WTCAppContextHelper.getProjectParams().getBoolean("formula_grayscale", Boolean.FALSE);
    }
}

// Stand-in for the attendance platform's grayscale (feature) switches, read from the project
// parameters; a feature not switched on is off.
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCGrayscaleUtils {
    private WTCGrayscaleUtils() {
    }

    public static boolean isFormulaOpen() {
        return WTCAppContextHelper.getProjectParams().getBoolean("formula_grayscale", Boolean.FALSE);
    }
}

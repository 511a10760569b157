// Stand-in for the attendance platform's preset overtime types (ids of preset rows).
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreDataOtType {
    /** Workday overtime. */
    public static final Long PD_1010_S = 1010L;
    /** Rest day overtime. */
    public static final Long PD_1020_S = 1020L;
    /** Public holiday overtime. */
    public static final Long PD_1030_S = 1030L;
    public static final List<Long> PRESET_ARR = Collections.unmodifiableList(Arrays.asList(PD_1010_S, PD_1020_S, PD_1030_S));
}

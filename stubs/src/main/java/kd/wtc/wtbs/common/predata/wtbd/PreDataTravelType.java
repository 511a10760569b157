// Stand-in for the attendance platform's preset travel types: the id of each preset row.
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface PreDataTravelType {
    Long PD_1010_S = 1010L;
    Long PD_1020_S = 1020L;

    /** The ids of the preset travel types. */
    List<Long> PRESET_ARR = Collections.unmodifiableList(Arrays.asList(PD_1010_S, PD_1020_S));
}

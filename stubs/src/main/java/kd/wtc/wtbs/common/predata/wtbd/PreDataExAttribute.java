// Stand-in for the attendance platform's preset exception attributes: the id of each preset row.
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface PreDataExAttribute {
    Long PD_1040_S = 1040L;

    /** The ids of all preset exception attributes. */
    Set<Long> EX_ID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(1010L, 1020L, 1030L, PD_1040_S)));
}

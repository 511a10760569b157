// Stand-in for the attendance platform's vacation base setting constants.
package kd.wtc.wtbs.wtabm.common.constants;

import java.math.BigDecimal;

public interface VaBaseSetConstants {
    /** The least lactation duration. */
    BigDecimal BREASTTIME_MIN = BigDecimal.ONE;
}

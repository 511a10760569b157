// Stand-in for the attendance platform's preset accounting step executors: the ids of their preset rows.
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountStepExecutors {
    /** The preset executor that calculates a step's detail values by formula. */
    public static final Long DEFAULT_DETAIL_FORMULA_CAL = 1210L;
    /** The preset executor that calculates a step's period values by formula. */
    public static final Long DEFAULT_PERIOD_FORMULA_CAL = 1220L;
}

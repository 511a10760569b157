// Stand-in for the attendance platform's preset data of attendance rules: the ids of the preset rules.
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAttendRule {
    /** The preset rule of attendance time (应出勤时长). */
    public static final Long PD_AT_1010 = 1010L;
    /** The preset rule of attendance days (应出勤天数). */
    public static final Long PD_AT_1030 = 1030L;
}

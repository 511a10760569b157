// Stand-in for the attendance platform's preset attendance items: the ids of the preset items.
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttItem {
    /** The preset item of original actual attendance time (原始实际出勤时长). */
    public static final Long PD_AT_1020 = 1020L;
    /** The preset item of actual attendance time (实际出勤时长). */
    public static final Long PD_AT_1040 = 1040L;
}

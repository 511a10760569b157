// Stand-in for the attendance platform's preset overtime hour sources (ids of preset rows).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataOtTimeSource {
    /** Hours taken from punch cards. */
    public static final Long PD_1030_S = 1030L;
}

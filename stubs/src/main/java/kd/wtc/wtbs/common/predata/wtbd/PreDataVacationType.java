// Stand-in for the attendance platform's preset vacation types: the id of each preset row.
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataVacationType {
    Long PD_1010_S = 1010L;
    Long PD_1020_S = 1020L;
    Long PD_1030_S = 1030L;
    Long PD_1040_S = 1040L;
    Long PD_1050_S = 1050L;
    Long PD_1060_S = 1060L;
    Long PD_1070_S = 1070L;
    Long PD_1080_S = 1080L;
    Long PD_1090_S = 1090L;
}

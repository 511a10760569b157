// Stand-in for the attendance platform's preset punch card pairs: the id of each preset row.
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataPunchCardPair {
    Long PD_1010_S = 1010L;
}

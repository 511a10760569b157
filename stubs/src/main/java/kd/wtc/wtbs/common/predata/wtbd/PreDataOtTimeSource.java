// Stand-in for the attendance platform's preset time sources: the id of each preset row.
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataOtTimeSource {
    Long PD_1010_S = 1010L;
    Long PD_1020_S = 1020L;
}

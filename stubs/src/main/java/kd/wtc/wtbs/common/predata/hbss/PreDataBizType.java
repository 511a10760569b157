// Stand-in for the attendance platform's preset business types of the HR coordination strategy.
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataBizType {
    /** Attendance management. */
    long PD_104010L = 104010L;
}

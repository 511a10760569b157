// Stand-in for the attendance platform's preset object types of the HR coordination strategy.
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataObjectType {
    /** Admin organization. */
    long PD_1010L = 1010L;
}

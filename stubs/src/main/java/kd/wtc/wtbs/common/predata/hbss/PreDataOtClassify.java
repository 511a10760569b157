// Stand-in for the attendance platform's preset classifications of an org relation (otclassify).
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataOtClassify {
    /** The relation to an admin organization. */
    long OTCLASSIFY_ADMINORG = 1010L;
}

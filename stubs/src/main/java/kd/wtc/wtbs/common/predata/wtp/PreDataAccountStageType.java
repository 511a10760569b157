// Stand-in for the attendance platform's preset accounting stage types: the ids of their preset rows.
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountStageType {
    /** The stage type of the preset phase that a plan keeps unless it may be deleted. */
    public static final long PD_1070_S = 1070L;
    /** The quota stage type that the stage type list hides. */
    public static final long PD_QT_1170_S = 1170L;
}

// Stand-in for the attendance platform's preset interface registrations: the ids of the preset rows of
// the extension interfaces that a plug-in registration names.
package kd.wtc.wtbs.common.predata.wtbs;

public class PreInterfaceRegister {
    /** The interface of the recipient services of exception pushes. */
    public static final Long PD_EXPUSHRECIPIENTSERVICE = 1010L;
    /** The interface of the data range services of exception pushes. */
    public static final Long PD_EXPUSHDATARANGE = 1020L;
    /** The interface of the standard evaluators of accounting steps. */
    public static final Long PD_TIEEVALUATORSTD_ID = 1110L;
    /** The interface of the period summary services of accounting steps. */
    public static final Long PD_ATTPERIODSUMMARYSERVICE_ID = 1120L;
    /** The interface of the quota evaluators of accounting steps. */
    public static final Long PD_TIEEVALUATORSTD_QUOTA_ID = 1130L;
    /** The entry-and-exit service of the attendance configuration. */
    public static final Long PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE = 1100L;
}

// Stand-in for the attendance platform's preset service interfaces: the ids of the registered
// interfaces that a plug-in registration ("interface") names.
package kd.wtc.wtbs.common.predata.wtbs;

public class PreInterfaceRegister {
    /** The entry-and-exit service of the attendance configuration. */
    public static final Long PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE = 1100L;
}

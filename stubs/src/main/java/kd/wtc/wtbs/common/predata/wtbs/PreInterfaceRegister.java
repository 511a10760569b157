// Stand-in for the attendance platform's preset interface registrations: the ids of the preset rows of
// the extension interfaces that a plug-in registration names.
package kd.wtc.wtbs.common.predata.wtbs;

public class PreInterfaceRegister {
    /** The interface of the recipient services of exception pushes. */
    public static final Long PD_EXPUSHRECIPIENTSERVICE = 1010L;
    /** The interface of the data range services of exception pushes. */
    public static final Long PD_EXPUSHDATARANGE = 1020L;
}

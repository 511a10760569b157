// Stand-in for the attendance platform's date display helper: the system time zone and the user's
// date format (yyyy-MM-dd, with the time yyyy-MM-dd HH:mm:ss).
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WTCInteDateUtil {
    private WTCInteDateUtil() {
    }

    /** A date and its time. */
    public static String formatBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}

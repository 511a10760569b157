// Stand-in for the HR platform's date helper: formats and converts dates.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** The date in the pattern, or null for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date of epoch milliseconds. */
    public static Date convertDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}

// Stand-in for the attendance platform's date helpers.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WTCDateUtils {
    /** Whole days from the first date to the second (negative when the second is earlier). */
    /** The end date of data that never ends: 2999-12-31. */
    public static Date getMaxEndDate() {
        return str2Date("2999-12-31", "yyyy-MM-dd");
    }

    public static long daysBetween(Date from, Date to) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return java.time.temporal.ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(),
                to.toInstant().atZone(zone).toLocalDate());
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** The day of the date in the default zone. */
    public static java.time.LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** Parses the text with the pattern (yyyy-MM-dd when null); null when it does not parse. */
    public static Date str2Date(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** January 1st of the date's year, at midnight. */
    public static Date getBeginDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** December 31st of the date's year, at midnight. */
    public static Date getEndDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date parseDate(String text, String pattern) throws java.text.ParseException {
        return new java.text.SimpleDateFormat(pattern).parse(text);
    }

    /** The day before the date. */
    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    /** The earliest date the platform keeps: 1900-01-01. */
    public static Date getMinEndDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900, Calendar.JANUARY, 1);
        return c.getTime();
    }


    /** The day of the date, at midnight. */
    public static Date getZeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

// Stand-in for the HR platform's date helpers: format and parse with patterns.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** A text of the form yyyy-MM-dd, with or without a time of day. */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }

    /** The date of epoch milliseconds. */
    public static Date convertDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}

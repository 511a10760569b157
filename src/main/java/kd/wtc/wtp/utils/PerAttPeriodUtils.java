package kd.wtc.wtp.utils;

/**
 * 人员考勤期间工具
 */
public final class PerAttPeriodUtils {

    private PerAttPeriodUtils() {
    }

    /**
     * A duration in milliseconds as hours, minutes and seconds, e.g. 3723000 gives "01:02:03".
     */
    public static String msFormat(long ms) {
        long seconds = ms / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}

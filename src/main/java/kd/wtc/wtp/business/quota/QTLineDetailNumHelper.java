package kd.wtc.wtp.business.quota;

import java.util.Locale;

/**
 * 定额明细编号
 */
public final class QTLineDetailNumHelper {

    private QTLineDetailNumHelper() {
    }

    /**
     * The detail's number: its id written in base 36, upper case, e.g. 1000001 gives "LFLT".
     */
    public static String convertNum(long id) {
        return Long.toString(id, 36).toUpperCase(Locale.ROOT);
    }
}

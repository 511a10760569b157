package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

/**
 * 数值校验工具
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    /**
     * True for null or for a value equal to zero at any scale, e.g. 0.00.
     */
    public static boolean isZero(BigDecimal value) {
        return value == null || BigDecimal.ZERO.compareTo(value) == 0;
    }
}

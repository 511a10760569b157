/*
 * Holds the bill checkbox keys of the day-detail data source, and the class cannot be
 * instantiated.
 */
package kd.wtc.wtp.common.constants;

/**
 * 员工自助数据源常量
 */
public final class PerSumConstants {

    /**
     * 日明细数据源的可选单据勾选框；勾选的字段以大写存入 selectedbill（",A,B,"）
     */
    public static final String[] SELECT_BILLS = {"a", "b", "c", "d", "e"};

    private PerSumConstants() {
    }
}

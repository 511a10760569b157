/*
 * Statistic dimensions of the daily attendance data configuration. getCode gives the stored code,
 * "1" to "4" in declaration order.
 */
package kd.wtc.wtp.common.enums.daista;

/**
 * 每日考勤数据配置的统计维度
 */
public enum ShowDimenEnum {
    /** 按时长统计 */
    SUMBYTIME("1"),
    /** 按次数统计 */
    SUMBYFREQUENCY("2"),
    /** 按绑定考勤项目人数统计 */
    SUMBYNUMBEROFPEOPLE("3"),
    /** 按数据指标统计 */
    SUMBYDATAINDICATORS("4");

    private final String code;

    ShowDimenEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package kd.wtc.wtp.common.constants.attperiod;

/**
 * 人员考勤期间常量
 */
public interface PerAttPeriodConstants {
}

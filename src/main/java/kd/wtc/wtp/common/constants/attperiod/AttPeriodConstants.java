package kd.wtc.wtp.common.constants.attperiod;

/**
 * 考勤周期常量
 */
public interface AttPeriodConstants {
}

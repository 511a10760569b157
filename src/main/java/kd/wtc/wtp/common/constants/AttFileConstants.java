package kd.wtc.wtp.common.constants;

/**
 * 考勤档案常量
 */
public interface AttFileConstants {
}

package kd.wtc.wtp.common.constants;

/**
 * 定额方案常量
 */
public interface QTSchemeConstants {
}

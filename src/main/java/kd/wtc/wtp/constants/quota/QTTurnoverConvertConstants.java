package kd.wtc.wtp.constants.quota;

/**
 * 转换规则设置常量
 */
public interface QTTurnoverConvertConstants {
}

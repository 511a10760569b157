package kd.wtc.wtp.common.constants;

/**
 * 额度生成配置的常量
 */
public interface QTGenConfigConstants {
}

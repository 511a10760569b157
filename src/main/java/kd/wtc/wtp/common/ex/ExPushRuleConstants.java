package kd.wtc.wtp.common.ex;

/**
 * 异常推送规则常量
 */
public interface ExPushRuleConstants {
}

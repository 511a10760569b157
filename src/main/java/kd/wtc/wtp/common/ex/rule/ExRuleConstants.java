package kd.wtc.wtp.common.ex.rule;

/**
 * 例外规则常量
 */
public interface ExRuleConstants {
}

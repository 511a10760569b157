package kd.wtc.wtp.constants.formula;

/**
 * 计算规则（公式方案）的常量。
 */
public interface FormulaRuleConstants {
    /** The preset account step that a new formula row starts in (wtp_accountsteps). */
    Long PD_DAFO_1010_S = 1010L;
}

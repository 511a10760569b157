package kd.wtc.wtp.constants.formula;

/**
 * 计算公式（计算元素、计算组）的常量。
 */
public interface FormulaConstants {
}

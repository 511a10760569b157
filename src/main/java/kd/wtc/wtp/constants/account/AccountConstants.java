package kd.wtc.wtp.constants.account;

/**
 * 核算方案、核算步骤与核算阶段类型的常量
 */
public interface AccountConstants {
}

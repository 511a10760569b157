// Stand-in for the attendance base data's results of marking the overtime data source upgrade.
package kd.wtc.wtbd.common.enums.datasourceconf;

public enum DataSourceUpgradeResultEnum {
    SUCCESS, USER_HAS_MODIFY, SYS_HAS_UPGRADE, PERMISSION_ERROR
}

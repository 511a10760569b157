package kd.wtc.wtp.common.ex;

/**
 * 异常配置常量
 */
public interface ExConstants {

    /**
     * 期间筛选插件的预置接口（插件注册 wtbs_pluginregister 的 interface）
     */
    Long VALUE_PERIODFILTER_INTERFACE = 1030L;
}

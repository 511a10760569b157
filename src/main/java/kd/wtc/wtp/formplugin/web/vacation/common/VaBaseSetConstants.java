package kd.wtc.wtp.formplugin.web.vacation.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 假期基础设置相关常量
 */
public interface VaBaseSetConstants {

    /**
     * 最多可以添加行数
     */
    int MAX_ROWS = 10;
    /**
     * 默认行数
     */
    int DEFAULT_ROWS = 3;
    /**
     * 请按要求填写预提周期。
     */
    MultiLangEnumBridge RES0 = new MultiLangEnumBridge(
            "请按要求填写预提周期。", "VacationBaseSetPlugin_0", "wtc-wtp-formplugin");
    /**
     * 请按要求填写预提最大期限。
     */
    MultiLangEnumBridge RES1 = new MultiLangEnumBridge(
            "请按要求填写预提最大期限。", "VacationBaseSetPlugin_1", "wtc-wtp-formplugin");
    /**
     * 请按要求填写补提周期。
     */
    MultiLangEnumBridge RES2 = new MultiLangEnumBridge(
            "请按要求填写补提周期。", "VacationBaseSetPlugin_2", "wtc-wtp-formplugin");
    /**
     * 请按要求填写补提最大期限。
     */
    MultiLangEnumBridge RES3 = new MultiLangEnumBridge(
            "请按要求填写补提最大期限。", "VacationBaseSetPlugin_3", "wtc-wtp-formplugin");
    /**
     * 只能从最后一行开始删除。
     */
    MultiLangEnumBridge RES4 = new MultiLangEnumBridge(
            "只能从最后一行开始删除。", "VacationBaseSetPlugin_4", "wtc-wtp-formplugin");
    /**
     * 最多增加10行。
     */
    MultiLangEnumBridge RES5 = new MultiLangEnumBridge(
            "最多增加10行。", "VacationBaseSetPlugin_5", "wtc-wtp-formplugin");
    /**
     * 哺乳假的休假单位为小时，请调整计量单位为小时。
     */
    MultiLangEnumBridge RES6 = new MultiLangEnumBridge(
            "哺乳假的休假单位为小时，请调整计量单位为小时。", "VacationBaseSetPlugin_6", "wtc-wtp-formplugin");
    /**
     * 仅在考勤期间条件下，可将最大期限数设置为0。
     */
    MultiLangEnumBridge RES7 = new MultiLangEnumBridge(
            "仅在考勤期间条件下，可将最大期限数设置为0。", "VacationBaseSetPlugin_01", "wtc-wtp-formplugin");

    /**
     * 至少有一条哺乳假允许重叠的休假类型。
     */
    MultiLangEnumBridge RES8 = new MultiLangEnumBridge(
            "至少有一条哺乳假允许重叠的休假类型。", "VacationBaseSetPlugin_8", "wtc-wtp-formplugin");
}

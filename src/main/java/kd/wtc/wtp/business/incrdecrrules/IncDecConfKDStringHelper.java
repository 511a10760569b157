package kd.wtc.wtp.business.incrdecrrules;

import kd.bos.dataentity.resource.ResManager;

/**
 * 增减配置的提示文本
 */
public final class IncDecConfKDStringHelper {

    private IncDecConfKDStringHelper() {
    }

    /** The displayed word for "or" in a condition expression. */
    public static String or() {
        return ResManager.loadKDString("或", "IncDecConfKDStringHelper_0", "wtc-wtp-business");
    }

    /** The displayed word for "and" in a condition expression. */
    public static String and() {
        return ResManager.loadKDString("且", "IncDecConfKDStringHelper_1", "wtc-wtp-business");
    }

    /** A rule refers to the configuration, which must have no serial limit. */
    public static String haveRefRule() {
        return ResManager.loadKDString("有增减规则引用了该配置，不允许设置连续限制。", "IncDecConfKDStringHelper_2", "wtc-wtp-business");
    }

    /** The effective date is missing. */
    public static String bsed() {
        return ResManager.loadKDString("请按要求填写“生效日期”。", "IncDecConfKDStringHelper_3", "wtc-wtp-business");
    }

    /** No rule row is set. */
    public static String emptyEntry() {
        return ResManager.loadKDString("请至少设置一条规则。", "IncDecConfKDStringHelper_4", "wtc-wtp-business");
    }

    /** A serial limit together with a date-limited condition. */
    public static String dateRange() {
        return ResManager.loadKDString("条件限制了日期范围时，不允许设置连续限制。", "IncDecConfKDStringHelper_5", "wtc-wtp-business");
    }

    /** An item that starts after the configuration's effective date. */
    public static String itemBsEd(String name) {
        return ResManager.loadKDString("考勤项目“{0}”的生效日期晚于配置的生效日期。", "IncDecConfKDStringHelper_6", "wtc-wtp-business", name);
    }

    /** A result without its item. */
    public static String resultItem() {
        return ResManager.loadKDString("请按要求填写“结果项目”。", "IncDecConfKDStringHelper_7", "wtc-wtp-business");
    }

    /** A condition or result without its relation. */
    public static String rel() {
        return ResManager.loadKDString("请按要求填写“运算关系”。", "IncDecConfKDStringHelper_8", "wtc-wtp-business");
    }

    /** A condition or result without its value. */
    public static String value() {
        return ResManager.loadKDString("请按要求填写“数值”。", "IncDecConfKDStringHelper_9", "wtc-wtp-business");
    }

    /** A value out of range. */
    public static String incValue() {
        return ResManager.loadKDString("数值允许调整的范围为(0,9999999999.99]。", "IncDecConfKDStringHelper_10", "wtc-wtp-business");
    }

    /** No result is set. */
    public static String result() {
        return ResManager.loadKDString("请至少设置一条结果。", "IncDecConfKDStringHelper_11", "wtc-wtp-business");
    }

    /** A condition row without items. */
    public static String item() {
        return ResManager.loadKDString("请按要求填写“条件项目”。", "IncDecConfKDStringHelper_12", "wtc-wtp-business");
    }

    /** More than five items in a condition. */
    public static String maxItem() {
        return ResManager.loadKDString("一个条件最多选择5个考勤项目。", "IncDecConfKDStringHelper_13", "wtc-wtp-business");
    }

    /** Items of different units in a condition. */
    public static String sameUnit() {
        return ResManager.loadKDString("同一条件的考勤项目单位必须相同。", "IncDecConfKDStringHelper_14", "wtc-wtp-business");
    }

    /** A serial limit value above the trigger value. */
    public static String triggerVal(int triggerVal, java.math.BigDecimal value) {
        return ResManager.loadKDString("触发值“{0}”不能小于增减值“{1}”。", "IncDecConfKDStringHelper_15", "wtc-wtp-business", triggerVal, value);
    }

    /** No condition row is set. */
    public static String cond() {
        return ResManager.loadKDString("请至少设置一个条件。", "IncDecConfKDStringHelper_16", "wtc-wtp-business");
    }

    /** The eleventh condition row. */
    public static String condMax() {
        return ResManager.loadKDString("条件最多设置10个。", "IncDecConfKDStringHelper_17", "wtc-wtp-business");
    }

    /** The eleventh result. */
    public static String resultMax() {
        return ResManager.loadKDString("结果最多设置10个。", "IncDecConfKDStringHelper_18", "wtc-wtp-business");
    }

    /** A condition expression that does not parse or names an unknown condition. */
    public static String logicError() {
        return ResManager.loadKDString("条件逻辑表达式格式错误。", "IncDecConfKDStringHelper_19", "wtc-wtp-business");
    }

    /** A regular-time detail without its time. */
    public static String regularTime() {
        return ResManager.loadKDString("请按要求填写“定时时间”。", "IncDecConfKDStringHelper_20", "wtc-wtp-business");
    }
}

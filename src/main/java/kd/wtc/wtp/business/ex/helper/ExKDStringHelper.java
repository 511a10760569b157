/*
 * Supplies the localized messages and connective words for exception configuration, exception
 * rules and condition settings. Each method returns ResManager.loadKDString for a fixed key in
 * BUNDLE; no value is kept in this class. Among the callers, ExConfigService uses entryCheck,
 * repeatCondition, repeatDuration, compareValue and oriItem, and ExConditionFilterService uses
 * getAndStr and getPerhapsStr.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * 异常及条件配置的提示文本
 */
public final class ExKDStringHelper {

    /**
     * ExConditionFilterService and ExConfigService pass this same project name as a literal when
     * loading their own texts.
     */
    private static final String BUNDLE = "wtc-wtp-business";

    private ExKDStringHelper() {
    }

    /**
     * Fits ExConditionFilterService.checkConditionJson's gradeMessage, which is shown when the
     * JSON contains is_or_isSub.
     */
    public static String gradeError() {
        return ResManager.loadKDString("条件不支持“等于或下级”运算符。", "ExKDStringHelper_0", BUNDLE);
    }

    public static String getMaxConditionNum() {
        return ResManager.loadKDString("条件个数最多为10个。", "ExKDStringHelper_1", BUNDLE);
    }

    /**
     * Fits checkConditionJson's incompleteMessage; parameter, operator and value are the fields
     * that method requires.
     */
    public static String conditionDtoError() {
        return ResManager.loadKDString("条件设置不完整，请填写参数、运算符和值。", "ExKDStringHelper_2", BUNDLE);
    }

    public static String expressTypeError() {
        return ResManager.loadKDString("逻辑表达式格式错误。", "ExKDStringHelper_3", BUNDLE);
    }

    public static String fillInError() {
        return ResManager.loadKDString("请填写此项。", "ExKDStringHelper_4", BUNDLE);
    }

    /**
     * The word that joins conditions with "and" in a displayed expression. It must match
     * IncDecConfKDStringHelper.and(), which turns it back into "and".
     */
    public static String getAndStr() {
        return ResManager.loadKDString("且", "ExKDStringHelper_5", BUNDLE);
    }

    /**
     * The word that joins conditions with "or" in a displayed expression. It must match
     * IncDecConfKDStringHelper.or(), which turns it back into "or".
     */
    public static String getPerhapsStr() {
        return ResManager.loadKDString("或", "ExKDStringHelper_6", BUNDLE);
    }

    public static String beSdCheck() {
        return ResManager.loadKDString("请按要求填写“生效日期”。", "ExKDStringHelper_7", BUNDLE);
    }

    /** Takes the name with %s. */
    public static String schemeDeSdCheck() {
        // The pattern is returned unformatted; the caller fills %s, e.g. with String.format.
        return ResManager.loadKDString("“%s”的最早生效日期晚于“生效日期”，请调整。", "ExKDStringHelper_8", BUNDLE);
    }

    /** Takes the rule name with %s. */
    public static String ruleDeSdCheck() {
        return ResManager.loadKDString("规则“%s”的最早生效日期晚于“生效日期”，请调整。", "ExKDStringHelper_9", BUNDLE);
    }

    /** Takes the process name with %s. */
    public static String processDeSdCheck() {
        return ResManager.loadKDString("处理“%s”的最早生效日期晚于“生效日期”，请调整。", "ExKDStringHelper_10", BUNDLE);
    }

    /** Takes the configuration name with %s. */
    public static String configDeSdCheck() {
        return ResManager.loadKDString("配置“%s”的最早生效日期晚于“生效日期”，请调整。", "ExKDStringHelper_11", BUNDLE);
    }

    /**
     * An unlimited condition here is one that ExConditionFilterService.emptyConditionJsonDeal
     * reports as holding no condition.
     */
    public static String conditionPareError() {
        return ResManager.loadKDString("已有不限条件的配置，不能再新增。", "ExKDStringHelper_12", BUNDLE);
    }

    /**
     * ExConfigService.checkOriginalItemShowTwo shows this when the page's originalitemshowtwo
     * value is null.
     */
    public static String oriItem() {
        return ResManager.loadKDString("请先选择“原始项目”。", "ExKDStringHelper_13", BUNDLE);
    }

    public static String configTypeError() {
        return ResManager.loadKDString("请按要求填写“异常属性”。", "ExKDStringHelper_14", BUNDLE);
    }

    public static String configTypeOfAttError() {
        return ResManager.loadKDString("请按要求填写“考勤项目”。", "ExKDStringHelper_15", BUNDLE);
    }

    public static String unitError() {
        return ResManager.loadKDString("所选考勤项目的单位须一致。", "ExKDStringHelper_16", BUNDLE);
    }

    /**
     * This check and the next two state the same one-day cap in their own units: 1 day, 24 hours
     * and 1440 minutes (24 × 60).
     */
    public static String checkDayTimeValue() {
        return ResManager.loadKDString("指定值须大于0且小于或等于1天。", "ExKDStringHelper_17", BUNDLE);
    }

    public static String checkHourTimeValue() {
        return ResManager.loadKDString("指定值须在1至24小时之间。", "ExKDStringHelper_18", BUNDLE);
    }

    public static String checkMinuteTimeValue() {
        return ResManager.loadKDString("指定值须在0至1440分钟之间。", "ExKDStringHelper_19", BUNDLE);
    }

    public static String maxValueCheck() {
        return ResManager.loadKDString("结束值不能为0。", "ExKDStringHelper_20", BUNDLE);
    }

    /**
     * 86400 is one day in seconds, matching ExRuleService.getUnitValue; the detail dialog stores
     * 86401, just past this range, for "no maximum".
     */
    public static String checkMaxValue() {
        return ResManager.loadKDString("结束值须在0至86400之间。", "ExKDStringHelper_21", BUNDLE);
    }

    /**
     * ExConfigService.checkValue shows this when the start is not below the end in seconds, e.g.
     * 60 minutes (3600) against 1 hour (3600).
     */
    public static String compareValue() {
        return ResManager.loadKDString("开始值须小于结束值。", "ExKDStringHelper_22", BUNDLE);
    }

    public static String curValueCheck() {
        return ResManager.loadKDString("运算符为“大于等于”时，开始值不能为0。", "ExKDStringHelper_23", BUNDLE);
    }

    public static String checkCurValue() {
        return ResManager.loadKDString("开始值须在0至86400之间。", "ExKDStringHelper_24", BUNDLE);
    }

    public static String hasSameAttitem() {
        return ResManager.loadKDString("结果项目不能与考勤项目相同。", "ExKDStringHelper_25", BUNDLE);
    }

    public static String exConfigListError() {
        return ResManager.loadKDString("请按要求填写“异常配置”。", "ExKDStringHelper_26", BUNDLE);
    }

    public static String repeatExAtt() {
        return ResManager.loadKDString("同一考勤项目不能用于不同的异常属性。", "ExKDStringHelper_27", BUNDLE);
    }

    /**
     * Matches ExRuleService.timeCheck, which returns false when two configurations of one
     * exception attribute have overlapping bsed to bsled periods.
     */
    public static String repeatExDate() {
        return ResManager.loadKDString("同一异常属性的异常配置生效期间不能重叠。", "ExKDStringHelper_28", BUNDLE);
    }

    /** Used by ExRuleService.checkAttItems. */
    public static String repeatAttItemRange() {
        // Overlap is tested per attendance item, so two rows may share a range when they share no
        // item.
        return ResManager.loadKDString("同一考勤项目的转换明细取值范围不能重叠。", "ExKDStringHelper_29", BUNDLE);
    }

    public static String sceneConditionDtoError() {
        return ResManager.loadKDString("条件筛选设置不完整，请填写参数、运算符和值。", "ExKDStringHelper_30", BUNDLE);
    }

    public static String gradeSceneError() {
        return ResManager.loadKDString("条件筛选不支持“等于或下级”运算符。", "ExKDStringHelper_31", BUNDLE);
    }

    public static String limitConditionDtoError() {
        return ResManager.loadKDString("适用范围设置不完整，请填写参数、运算符和值。", "ExKDStringHelper_32", BUNDLE);
    }

    public static String gradeLimitError() {
        return ResManager.loadKDString("适用范围不支持“等于或下级”运算符。", "ExKDStringHelper_33", BUNDLE);
    }

    /**
     * Its key, ExKDStringHelper_44, is out of sequence with its neighbours; the lookup depends
     * only on the key, not on its position.
     */
    public static String gradeDateError() {
        return ResManager.loadKDString("日期范围不支持“等于或下级”运算符。", "ExKDStringHelper_44", BUNDLE);
    }

    public static String noConditionError() {
        return ResManager.loadKDString("请添加异常项目设置。", "ExKDStringHelper_34", BUNDLE);
    }

    public static String resultItemCheckError() {
        return ResManager.loadKDString("请按要求填写“结果项目”。", "ExKDStringHelper_35", BUNDLE);
    }

    public static String orgItemCheck() {
        return ResManager.loadKDString("请按要求填写“原始项目”。", "ExKDStringHelper_36", BUNDLE);
    }

    public static String orgItemCheckError() {
        return ResManager.loadKDString("缺勤设置的“原始项目”不能为空。", "ExKDStringHelper_37", BUNDLE);
    }

    public static String cardCheckError() {
        return ResManager.loadKDString("请按要求填写“打卡项目”。", "ExKDStringHelper_38", BUNDLE);
    }

    public static String cardReError() {
        return ResManager.loadKDString("缺勤设置的打卡项目不能重复。", "ExKDStringHelper_39", BUNDLE);
    }

    public static String repeatCard() {
        return ResManager.loadKDString("同一打卡项目只能设置一次。", "ExKDStringHelper_40", BUNDLE);
    }

    /**
     * ExConfigService.dataCheckCategoryA shows this for empty rows before a save, prefixed with
     * 【punch card name】 when a name is given.
     */
    public static String entryCheck() {
        return ResManager.loadKDString("请添加异常项目设置。", "ExKDStringHelper_41", BUNDLE);
    }

    /**
     * dataCheckCategoryA shows this for rows without steps whose condition strings are equal; rows
     * without a condition all count as "", so two unlimited rows also trigger it.
     */
    public static String repeatCondition() {
        return ResManager.loadKDString("条件筛选相同的异常项目设置不能重复。", "ExKDStringHelper_42", BUNDLE);
    }

    /**
     * ExConfigService.durationDataCheck shows this when, with steps sorted by start seconds, a
     * step starts before the previous step ends, e.g. 0–30 minutes then 20–60 minutes (1200 <
     * 1800).
     */
    public static String repeatDuration() {
        return ResManager.loadKDString("分段的取值范围不能重叠。", "ExKDStringHelper_43", BUNDLE);
    }
}

package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额的提示文本
 */
public final class QTKDStringHelper {

    private static final String BUNDLE = "wtc-wtp-business";

    private QTKDStringHelper() {
    }

    /** MessageFormat pattern: {0} the amount, {1} the unit. */
    public static String getBaseResultStr() {
        return ResManager.loadKDString("{0}{1}", "QTKDStringHelper_0", BUNDLE);
    }

    /** MessageFormat pattern: {0} the generated, {1} the enjoyed, {2} the usable item. */
    public static String getBaseAttItemStr() {
        return ResManager.loadKDString("生成：{0}；享有：{1}；可用：{2}", "QTKDStringHelper_1", BUNDLE);
    }

    /** MessageFormat pattern: {0} the item the amount is taken from. */
    public static String getDyBaseResultStr() {
        return ResManager.loadKDString("按“{0}”动态生成", "QTKDStringHelper_2", BUNDLE);
    }

    /** MessageFormat pattern: {0} the source, {1} the enjoyed, {2} the usable, {3} the standard item. */
    public static String getDyBaseAttItemStr() {
        return ResManager.loadKDString("来源：{0}；享有：{1}；可用：{2}；标准：{3}", "QTKDStringHelper_3", BUNDLE);
    }

    public static String genConfigClearEntity() {
        return ResManager.loadKDString("更换定额类型将清空已配置的生成规则，是否继续？", "QTKDStringHelper_4", BUNDLE);
    }

    public static String qtType() {
        return ResManager.loadKDString("请先选择“定额类型”。", "QTKDStringHelper_5", BUNDLE);
    }

    public static String qtQualificationEntity() {
        return ResManager.loadKDString("判定条件不能为空。", "QTKDStringHelper_6", BUNDLE);
    }

    public static String qtQualificationVar() {
        return ResManager.loadKDString("变量", "QTKDStringHelper_7", BUNDLE);
    }

    public static String qtQualificationCondrel() {
        return ResManager.loadKDString("关系", "QTKDStringHelper_8", BUNDLE);
    }

    public static String qtQualificationCondVal() {
        return ResManager.loadKDString("值", "QTKDStringHelper_9", BUNDLE);
    }

    public static String qtQualificationCondattitem() {
        return ResManager.loadKDString("考勤项目", "QTKDStringHelper_10", BUNDLE);
    }

    /** Joins the names of the missing fields of one row. */
    public static String qtQualificationSpliStr() {
        return ResManager.loadKDString("、", "QTKDStringHelper_11", BUNDLE);
    }

    /** MessageFormat pattern: {0} the 1-based row, {1} the missing fields. */
    public static String qtQualificationIndex() {
        return ResManager.loadKDString("判定条件第{0}行：{1}不能为空。", "QTKDStringHelper_12", BUNDLE);
    }
}

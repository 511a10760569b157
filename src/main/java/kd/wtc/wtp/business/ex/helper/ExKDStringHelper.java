package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * 异常及条件配置的提示文本
 */
public final class ExKDStringHelper {

    private static final String BUNDLE = "wtc-wtp-business";

    private ExKDStringHelper() {
    }

    public static String gradeError() {
        return ResManager.loadKDString("条件不支持“等于或下级”运算符。", "ExKDStringHelper_0", BUNDLE);
    }

    public static String getMaxConditionNum() {
        return ResManager.loadKDString("条件个数最多为10个。", "ExKDStringHelper_1", BUNDLE);
    }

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

    public static String conditionPareError() {
        return ResManager.loadKDString("已有不限条件的配置，不能再新增。", "ExKDStringHelper_12", BUNDLE);
    }

    public static String oriItem() {
        return ResManager.loadKDString("请先选择“原始项目”。", "ExKDStringHelper_13", BUNDLE);
    }

    public static String gradeDateError() {
        return ResManager.loadKDString("日期范围不支持“等于或下级”运算符。", "ExKDStringHelper_14", BUNDLE);
    }

    public static String gradeLimitError() {
        return ResManager.loadKDString("限定条件不支持“等于或下级”运算符。", "ExKDStringHelper_15", BUNDLE);
    }
}

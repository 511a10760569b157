/*
 * Supplies the localized prompts of the work time cut configuration page from the
 * wtc-wtp-formplugin bundle. These are the three day labels (previous, same and next day) plus the
 * validation and exit messages.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工作时间切分提示语
 */
public final class TimeCutKDString {

    private static final String BUNDLE = "wtc-wtp-formplugin";

    private TimeCutKDString() {
    }

    public static String getBeforeDayStr() {
        return ResManager.loadKDString("前一日", "TimeCutKDString_0", BUNDLE);
    }

    public static String getDayStr() {
        return ResManager.loadKDString("当日", "TimeCutKDString_1", BUNDLE);
    }

    public static String getAfterDayStr() {
        return ResManager.loadKDString("后一日", "TimeCutKDString_2", BUNDLE);
    }

    public static String getCloseNotify() {
        return ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "TimeCutKDString_3", BUNDLE);
    }

    public static String getNeedOneStr() {
        return ResManager.loadKDString("请至少添加一条切分配置。", "TimeCutKDString_4", BUNDLE);
    }

    public static String getConfigEditNotifyStr0() {
        return ResManager.loadKDString("请选择日期时间类型。", "TimeCutKDString_5", BUNDLE);
    }

    /**
     * Together with the next two texts, this states the edit rules. A same-day condition is
     * required, at least one of the previous-day and next-day conditions is required, and neither
     * may equal the same-day condition.
     */
    public static String getConfigEditNotifyStr1() {
        return ResManager.loadKDString("请设置当日条件。", "TimeCutKDString_6", BUNDLE);
    }

    public static String getConfigEditNotifyStr2() {
        return ResManager.loadKDString("前一日条件和后一日条件至少设置一个。", "TimeCutKDString_7", BUNDLE);
    }

    /**
     * 参数：前一日或后一日
     */
    public static String getConfigEditNotifyStr3(String day) {
        return ResManager.loadKDString("%s条件不能与当日条件相同。", "TimeCutKDString_8", BUNDLE, day);
    }

    public static String getConfigEditNotifyStr4() {
        return ResManager.loadKDString("已存在条件完全相同的切分配置。", "TimeCutKDString_9", BUNDLE);
    }

    /**
     * 参数：条件类型
     */
    public static String getConditionStrUltramarineNotify(Object[] args) {
        // The array is passed as the varargs itself. The 4000-character limit appears only in this
        // text.
        return ResManager.loadKDString("%s条件过长，不能超过4000个字符。", "TimeCutKDString_10", BUNDLE, args);
    }
}

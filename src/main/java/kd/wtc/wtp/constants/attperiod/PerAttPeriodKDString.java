/*
 * Returns localized captions, tips and error texts for person attendance periods and for the
 * period synchronization task, all loaded from one bundle through ResManager. No method passes
 * format arguments. The patterns that contain %s placeholders therefore come back unformatted, and
 * the caller fills them in.
 */
package kd.wtc.wtp.constants.attperiod;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员考勤期间及期间同步提示语
 */
public final class PerAttPeriodKDString {

    /**
     * Shared by every method here, so moving the texts to another bundle needs only this one
     * change.
     */
    private static final String BUNDLE = "wtc-wtp-formplugin";

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private PerAttPeriodKDString() {
    }

    public static String periodSynTaskName() {
        return ResManager.loadKDString("期间同步任务", "PerAttPeriodKDString_0", BUNDLE);
    }

    public static String periodSynName() {
        return ResManager.loadKDString("期间同步", "PerAttPeriodKDString_1", BUNDLE);
    }

    public static String taskCaption() {
        // Unlike periodSynTaskName, this text ends in a hyphen.
        return ResManager.loadKDString("期间同步任务-", "PerAttPeriodKDString_2", BUNDLE);
    }

    public static String runAttFileCaption() {
        return ResManager.loadKDString("执行人数", "PerAttPeriodKDString_3", BUNDLE);
    }

    public static String successCaption() {
        return ResManager.loadKDString("成功", "PerAttPeriodKDString_4", BUNDLE);
    }

    public static String failCaption() {
        return ResManager.loadKDString("失败", "PerAttPeriodKDString_5", BUNDLE);
    }

    public static String noRunAttFileCaption() {
        return ResManager.loadKDString("未执行人数", "PerAttPeriodKDString_6", BUNDLE);
    }

    public static String selectOneMore() {
        return ResManager.loadKDString("请至少选择一条数据。", "PerAttPeriodKDString_7", BUNDLE);
    }

    public static String selectRowMoreThanOneTips() {
        return ResManager.loadKDString("只能选择一条数据。", "PerAttPeriodKDString_8", BUNDLE);
    }

    public static String noExistAttFile() {
        return ResManager.loadKDString("所选数据不存在考勤档案。", "PerAttPeriodKDString_9", BUNDLE);
    }

    public static String allFileDoNotHavePermissionTips() {
        return ResManager.loadKDString("没有可重新执行的考勤档案，或无所有档案的权限。", "PerAttPeriodKDString_10", BUNDLE);
    }

    public static String onlyRunOwnTask() {
        return ResManager.loadKDString("只能重新执行自己创建的任务。", "PerAttPeriodKDString_11", BUNDLE);
    }

    public static String onlyStopRunningTaskTips() {
        return ResManager.loadKDString("只能终止运行中的任务。", "PerAttPeriodKDString_12", BUNDLE);
    }

    public static String onlyReRunFinishedAndTerminatedTaskTips() {
        return ResManager.loadKDString("只能重新执行已完成或已终止的任务。", "PerAttPeriodKDString_13", BUNDLE);
    }

    public static String terminatingSuccessTips() {
        return ResManager.loadKDString("任务正在终止。", "PerAttPeriodKDString_14", BUNDLE);
    }

    /**
     * A pattern whose %s is the number of the rerun result.
     */
    public static String reRunSuccessDescription() {
        // The single plain %s takes the first argument that String.format receives.
        return ResManager.loadKDString("重新执行%s", "PerAttPeriodKDString_15", BUNDLE);
    }

    public static String reRun() {
        return ResManager.loadKDString("重新执行", "PerAttPeriodKDString_16", BUNDLE);
    }

    /**
     * A pattern whose two %s are the person's name and the period's name.
     */
    public static String perPeriodHasBeenReference() {
        // The placeholders are indexed as %1$s and %2$s. A translation may therefore reorder them,
        // and String.format still puts the person first and the period second.
        return ResManager.loadKDString("%1$s的考勤期间“%2$s”已被引用，不允许删除。", "PerAttPeriodKDString_17", BUNDLE);
    }

    /**
     * A pattern whose two %s are the person's name and the period's name.
     */
    public static String perPeriodHasBeenSettled() {
        return ResManager.loadKDString("%1$s的考勤期间“%2$s”已冻结、锁定或归档，不允许删除。", "PerAttPeriodKDString_18", BUNDLE);
    }

    /**
     * Text for a deletion that does not start from the latest period, or that leaves gaps.
     */
    public static String onlyDeleteLasePerPeriod() {
        return ResManager.loadKDString("只能从最后一个期间起连续删除人员考勤期间。", "PerAttPeriodKDString_19", BUNDLE);
    }
}

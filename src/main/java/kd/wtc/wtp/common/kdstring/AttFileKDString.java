package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public final class AttFileKDString {

    private static final String BUNDLE = "wtc-wtp-formplugin";

    private AttFileKDString() {
    }

    public static String getExNonSequenceDateTips(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的异常方案在%3$s~%4$s、%5$s~%6$s期间将不连续，且期间存在休假、出差或补签单据，是否继续？",
                "AttFileKDString_0", BUNDLE, args);
    }

    public static String getExNonSequenceDateTips2(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的异常方案在%3$s~%4$s期间将不连续，且期间存在休假、出差或补签单据，是否继续？",
                "AttFileKDString_1", BUNDLE, args);
    }

    public static String getQtNonSequenceDateTips(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的定额方案在%3$s~%4$s、%5$s~%6$s期间将不连续，且期间存在休假或加班单据，是否继续？",
                "AttFileKDString_2", BUNDLE, args);
    }

    public static String getQtNonSequenceDateTips2(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的定额方案在%3$s~%4$s期间将不连续，且期间存在休假或加班单据，是否继续？",
                "AttFileKDString_3", BUNDLE, args);
    }

    /**
     * 参数：人员、工号、两段期间、排班简称、排班名称、排班简称
     */
    public static String getOtpNonSequenceDateTips(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的%8$s在%3$s~%4$s、%5$s~%6$s期间将不连续，且期间存在%7$s单据，是否继续？",
                "AttFileKDString_4", BUNDLE, args);
    }

    /**
     * 参数：人员、工号、一段期间、排班简称、排班名称、排班简称
     */
    public static String getOtpNonSequenceDateTips2(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的%6$s在%3$s~%4$s期间将不连续，且期间存在%5$s单据，是否继续？",
                "AttFileKDString_5", BUNDLE, args);
    }

    public static String getAttFileDiscard() {
        return ResManager.loadKDString("考勤档案已废弃，不能操作。", "AttFileKDString_6", BUNDLE);
    }

    /**
     * 参数：考勤卡号
     */
    public static String getCardUsed(Object... args) {
        return ResManager.loadKDString("考勤卡号“%s”已被其他考勤档案使用。", "AttFileKDString_7", BUNDLE, args);
    }

    public static String empPosOrgRelNotEffect() {
        return ResManager.loadKDString("当前档案的任职已失效，请关注任职信息。", "AttFileKDString_8", BUNDLE);
    }

    /**
     * The business data type's name fills the placeholder.
     */
    public static String getNotNeedJumpTips(String busDataName) {
        return ResManager.loadKDString("“%s”没有需要处理的单据，无需跳转。", "AttFileKDString_9", BUNDLE, busDataName);
    }

    public static String getStopAttendanceTips(String name, String number, String startDate, String endDate) {
        return ResManager.loadKDString("%1$s（%2$s）将在%3$s至%4$s期间停止考勤，确定保存吗？", "AttFileKDString_10", BUNDLE,
                name, number, startDate, endDate);
    }
}

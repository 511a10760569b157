/*
 * Builds the localized prompts of the attendance file pages, each from a default Chinese text and
 * a numbered resource id in the wtc-wtp-formplugin bundle. The methods cover date-gap warnings for
 * exception, quota and other schedule plans, discard checks and confirmations, and checks on
 * revising a version's post. Placeholders come in two styles, numbered %n$s and {n}, and the
 * arguments are handed to ResManager in parameter order.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public final class AttFileKDString {

    private static final String BUNDLE = "wtc-wtp-formplugin";

    private AttFileKDString() {
    }

    /**
     * Takes six arguments: the person, the job number, then the start and end of the two periods
     * in which the exception plan would have gaps.
     */
    public static String getExNonSequenceDateTips(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的异常方案在%3$s~%4$s、%5$s~%6$s期间将不连续，且期间存在休假、出差或补签单据，是否继续？",
                "AttFileKDString_0", BUNDLE, args);
    }

    /**
     * The one-period form of the exception-plan tip, taking four arguments.
     */
    public static String getExNonSequenceDateTips2(Object... args) {
        return ResManager.loadKDString("%1$s（%2$s）的异常方案在%3$s~%4$s期间将不连续，且期间存在休假、出差或补签单据，是否继续？",
                "AttFileKDString_1", BUNDLE, args);
    }

    /**
     * The quota-plan form of the two-period tip, which names leave or overtime bills.
     */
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
        // The pattern reads the 8th argument as the item that becomes discontinuous and the 7th as
        // the bill kind. Positions therefore follow the placeholder numbers, not the order in
        // which they appear in the text.
        return ResManager.loadKDString("%1$s（%2$s）的%8$s在%3$s~%4$s、%5$s~%6$s期间将不连续，且期间存在%7$s单据，是否继续？",
                "AttFileKDString_4", BUNDLE, args);
    }

    /**
     * 参数：人员、工号、一段期间、排班简称、排班名称、排班简称
     */
    public static String getOtpNonSequenceDateTips2(Object... args) {
        // Here the 6th argument names the item that becomes discontinuous and the 5th the bill
        // kind. The single period comes in the 3rd and 4th arguments.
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
        // The arguments fill %1$s to %4$s in parameter order: name, number, start date, end date.
        // The dates arrive as strings the caller has already formatted.
        return ResManager.loadKDString("%1$s（%2$s）将在%3$s至%4$s期间停止考勤，确定保存吗？", "AttFileKDString_10", BUNDLE,
                name, number, startDate, endDate);
    }

    public static String rollbackBaseMsg() {
        return ResManager.loadKDString("回滚后，人员的考勤档案将恢复到变动前的状态。", "AttFileKDString_20", BUNDLE);
    }

    public static String pleaseNotice() {
        return ResManager.loadKDString("请知晓。", "AttFileKDString_21", BUNDLE);
    }

    public static String needNotice() {
        return ResManager.loadKDString("需知晓", "AttFileKDString_22", BUNDLE);
    }

    public static String discardConfirm() {
        return ResManager.loadKDString("确定要作废吗？", "AttFileKDString_23", BUNDLE);
    }

    public static String discardNormalAttBase(String personName, String number) {
        // From here on the patterns use {0} and {1}. The person name fills {0} and the file number
        // fills {1}.
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将不可使用。", "AttFileKDString_24", BUNDLE,
                personName, number);
    }

    public static String coordinationDiscardS(String personName, String numbers) {
        // coordinationDiscardS is the plain message, and coordinationDiscardM adds that business
        // data listed below must be handled. Both put the whole numbers string into {1}.
        return ResManager.loadKDString("人员“{0}”的任职已作废，其考勤档案“{1}”将同步作废。", "AttFileKDString_25", BUNDLE,
                personName, numbers);
    }

    public static String coordinationDiscardM(String personName, String numbers) {
        return ResManager.loadKDString("人员“{0}”的任职已作废，其考勤档案“{1}”将同步作废，以下业务数据需处理。", "AttFileKDString_26",
                BUNDLE, personName, numbers);
    }

    public static String discardNormalAttBase1(String personName, String number) {
        // Same as discardNormalAttBase, plus a note that the business data listed below is
        // affected.
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将不可使用，以下业务数据将受影响。", "AttFileKDString_27",
                BUNDLE, personName, number);
    }

    public static String discardNothing() {
        return ResManager.loadKDString("请选择需要作废的数据。", "AttFileKDString_28", BUNDLE);
    }

    public static String discardTooMuch() {
        return ResManager.loadKDString("当前作废仅支持选择一条数据进行操作。", "AttFileKDString_29", BUNDLE);
    }

    public static String discardedAlready(String number) {
        return ResManager.loadKDString("考勤档案“{0}”已作废，不能重复作废。", "AttFileKDString_30", BUNDLE, number);
    }

    public static String discardNoPerm(String number) {
        return ResManager.loadKDString("无权限处理该人员的考勤档案“{0}”，不能作废。", "AttFileKDString_31", BUNDLE, number);
    }

    public static String discardNotLatest(String personName, String number) {
        return ResManager.loadKDString("人员“{0}”存在开始日期更晚的考勤档案“{1}”，请先作废该档案。", "AttFileKDString_32", BUNDLE,
                personName, number);
    }

    public static String discardOtherFileTips(String personName, String number) {
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将成为其最新档案，需知晓。", "AttFileKDString_33", BUNDLE,
                personName, number);
    }

    public static String discardOtherFileGuide(String number) {
        // The number names the file whose end date should be adjusted so that attendance
        // continues.
        return ResManager.loadKDString("如需继续考勤，请调整考勤档案“{0}”的结束日期。", "AttFileKDString_34", BUNDLE, number);
    }

    public static String getPositionEmptyTips() {
        return ResManager.loadKDString("请选择岗位。", "AttFileKDString_35", BUNDLE);
    }

    public static String getAdminOrgReviseStartDateTips(String bsed) {
        // bsed is the version's effective date shown in {0}, and the chosen post's relation must
        // not start after it.
        return ResManager.loadKDString("所选岗位的任职开始日期晚于档案版本的生效日期{0}，请重新选择。", "AttFileKDString_36", BUNDLE, bsed);
    }

    public static String getAdminOrgReviseEndDateDateTips(String bsled) {
        // bsled is the version's expiry date shown in {0}, and the chosen post's relation must not
        // end before it.
        return ResManager.loadKDString("所选岗位的任职结束日期早于档案版本的失效日期{0}，请重新选择。", "AttFileKDString_37", BUNDLE, bsled);
    }

    public static String getAdjustDeleteVersionTips() {
        return ResManager.loadKDString("已删除的档案版本不能修订。", "AttFileKDString_38", BUNDLE);
    }

    public static String getAdjustDiscardVersionTips() {
        return ResManager.loadKDString("已作废的档案版本不能修订。", "AttFileKDString_39", BUNDLE);
    }

    public static String getAdjustHaveBeenSettledTips() {
        return ResManager.loadKDString("档案生效日期在已结算日期内，不能修订或校正。", "AttFileKDString_40", BUNDLE);
    }
}

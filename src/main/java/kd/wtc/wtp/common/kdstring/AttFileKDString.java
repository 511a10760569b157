package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案多语言文本
 */
public final class AttFileKDString {

    private static final String PROJECT = "wtc-wtp-formplugin";

    private AttFileKDString() {
    }

    public static String rollbackBaseMsg() {
        return ResManager.loadKDString("回滚后，人员的考勤档案将恢复到变动前的状态。", "AttFileKDString_0", PROJECT);
    }

    public static String pleaseNotice() {
        return ResManager.loadKDString("请知晓。", "AttFileKDString_1", PROJECT);
    }

    public static String needNotice() {
        return ResManager.loadKDString("需知晓", "AttFileKDString_2", PROJECT);
    }

    public static String discardConfirm() {
        return ResManager.loadKDString("确定要作废吗？", "AttFileKDString_3", PROJECT);
    }

    public static String discardNormalAttBase(String personName, String number) {
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将不可使用。", "AttFileKDString_4", PROJECT,
                personName, number);
    }

    public static String coordinationDiscardS(String personName, String numbers) {
        return ResManager.loadKDString("人员“{0}”的任职已作废，其考勤档案“{1}”将同步作废。", "AttFileKDString_5", PROJECT,
                personName, numbers);
    }

    public static String coordinationDiscardM(String personName, String numbers) {
        return ResManager.loadKDString("人员“{0}”的任职已作废，其考勤档案“{1}”将同步作废，以下业务数据需处理。", "AttFileKDString_6",
                PROJECT, personName, numbers);
    }

    public static String discardNormalAttBase1(String personName, String number) {
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将不可使用，以下业务数据将受影响。", "AttFileKDString_7",
                PROJECT, personName, number);
    }

    public static String discardNothing() {
        return ResManager.loadKDString("请选择需要作废的数据。", "AttFileKDString_8", PROJECT);
    }

    public static String discardTooMuch() {
        return ResManager.loadKDString("当前作废仅支持选择一条数据进行操作。", "AttFileKDString_9", PROJECT);
    }

    public static String discardedAlready(String number) {
        return ResManager.loadKDString("考勤档案“{0}”已作废，不能重复作废。", "AttFileKDString_10", PROJECT, number);
    }

    public static String discardNoPerm(String number) {
        return ResManager.loadKDString("无权限处理该人员的考勤档案“{0}”，不能作废。", "AttFileKDString_11", PROJECT, number);
    }

    public static String discardNotLatest(String personName, String number) {
        return ResManager.loadKDString("人员“{0}”存在开始日期更晚的考勤档案“{1}”，请先作废该档案。", "AttFileKDString_12", PROJECT,
                personName, number);
    }

    public static String discardOtherFileTips(String personName, String number) {
        return ResManager.loadKDString("作废后，人员“{0}”的考勤档案“{1}”将成为其最新档案，需知晓。", "AttFileKDString_13", PROJECT,
                personName, number);
    }

    public static String discardOtherFileGuide(String number) {
        return ResManager.loadKDString("如需继续考勤，请调整考勤档案“{0}”的结束日期。", "AttFileKDString_14", PROJECT, number);
    }

    public static String getPositionEmptyTips() {
        return ResManager.loadKDString("请选择岗位。", "AttFileKDString_15", PROJECT);
    }

    public static String getAdminOrgReviseStartDateTips(String bsed) {
        return ResManager.loadKDString("所选岗位的任职开始日期晚于档案版本的生效日期{0}，请重新选择。", "AttFileKDString_16", PROJECT, bsed);
    }

    public static String getAdminOrgReviseEndDateDateTips(String bsled) {
        return ResManager.loadKDString("所选岗位的任职结束日期早于档案版本的失效日期{0}，请重新选择。", "AttFileKDString_17", PROJECT, bsled);
    }
}

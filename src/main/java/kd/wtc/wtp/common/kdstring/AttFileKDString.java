package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public final class AttFileKDString {

    private AttFileKDString() {
    }

    public static String empPosOrgRelNotEffect() {
        return ResManager.loadKDString("当前档案的任职已失效，请关注任职信息。", "AttFileKDString_0", "wtc-wtp-formplugin");
    }

    /**
     * The business data type's name fills the placeholder.
     */
    public static String getNotNeedJumpTips(String busDataName) {
        return ResManager.loadKDString("“%s”没有需要处理的单据，无需跳转。", "AttFileKDString_1", "wtc-wtp-formplugin",
                busDataName);
    }

    public static String getStopAttendanceTips(String name, String number, String startDate, String endDate) {
        return ResManager.loadKDString("%1$s（%2$s）将在%3$s至%4$s期间停止考勤，确定保存吗？", "AttFileKDString_2",
                "wtc-wtp-formplugin", name, number, startDate, endDate);
    }

    public static String attFileDiscarded(String name, String number) {
        return ResManager.loadKDString("考勤档案%1$s（%2$s）已废弃，不能修改。", "AttFileKDString_3", "wtc-wtp-formplugin",
                name, number);
    }
}

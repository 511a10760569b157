package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工时切分的提示文本。
 */
public final class TimeCutKDString {

    private static final String BUNDLE = "wtc-wtp-common";

    private TimeCutKDString() {
    }

    public static String getBeforeDayStr() {
        return ResManager.loadKDString("前一天：", "TimeCutKDString_0", BUNDLE);
    }

    public static String getDayStr() {
        return ResManager.loadKDString("当天：", "TimeCutKDString_1", BUNDLE);
    }

    public static String getAfterDayStr() {
        return ResManager.loadKDString("后一天：", "TimeCutKDString_2", BUNDLE);
    }
}

package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤对接的提示语。
 */
public final class CoordinationKDString {

    private CoordinationKDString() {
    }

    /** The type kind and the type name fill the two places. */
    public static String defaultValueErrorTips() {
        return ResManager.loadKDString("%s“%s”的默认结果值设置不完整，请检查。", "CoordinationKDString_0", "wtc-wtp-formplugin");
    }
}

package kd.wtc.wtp.business.incrdecrrules;

import kd.bos.dataentity.resource.ResManager;

/**
 * 增减配置的提示文本
 */
public final class IncDecConfKDStringHelper {

    private IncDecConfKDStringHelper() {
    }

    /** The displayed word for "or" in a condition expression. */
    public static String or() {
        return ResManager.loadKDString("或", "IncDecConfKDStringHelper_0", "wtc-wtp-business");
    }

    /** The displayed word for "and" in a condition expression. */
    public static String and() {
        return ResManager.loadKDString("且", "IncDecConfKDStringHelper_1", "wtc-wtp-business");
    }
}

/*
 * Returns localized reissue texts. Ten of them are limit patterns that differ in four ways:
 * whether reissues count toward an attendance item, whether excess is allowed, whether the excess
 * count is capped, and whether the excess goes to an item. No pattern contains an apostrophe,
 * which MessageFormat would treat as a quote and which would hide the placeholders after it.
 */
package kd.wtc.wtp.constants.supple;

import kd.bos.dataentity.resource.ResManager;

/**
 * 补签提示语；带 {n} 的文本由调用方以 MessageFormat 填入：周期名称、次数、考勤项目名称
 */
public final class SuppleKDString {

    /**
     * The bundle is shared by every method, so the resource ids only have to be unique within it.
     */
    private static final String BUNDLE = "wtc-wtp-formplugin";

    private SuppleKDString() {
    }

    public static String pleaseInputBsed() {
        return ResManager.loadKDString("请先填写生效日期。", "SuppleKDString_0", BUNDLE);
    }

    public static String byReasonLimit() {
        return ResManager.loadKDString("按补签原因限制", "SuppleKDString_1", BUNDLE);
    }

    /** {0} 补签原因 */
    public static String suppleReason() {
        // This is the only pattern outside the limit family, and its one argument is the reason.
        return ResManager.loadKDString("补签原因为{0}", "SuppleKDString_2", BUNDLE);
    }

    /** {0} 周期，{1} 次数 */
    public static String noAttItemNotAbove() {
        return ResManager.loadKDString("每{0}最多补签{1}次，不允许超出", "SuppleKDString_3", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 考勤项目 */
    public static String haveAttItemNotAbove() {
        return ResManager.loadKDString("每{0}最多补签{1}次，计入{2}，不允许超出", "SuppleKDString_4", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 周期 */
    public static String notAttItemAbove0() {
        // The 0-suffixed variants drop the excess-count argument, so later indices shift down by
        // one. For example, the excess item is {3} in noAttItemAboveHavaAboveItem0 but {4} in
        // noAttItemAboveHavaAboveItem.
        return ResManager.loadKDString("每{0}最多补签{1}次，允许超出，每{2}超出次数不限", "SuppleKDString_5", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 周期，{3} 超出次数 */
    public static String notAttItemAbove() {
        return ResManager.loadKDString("每{0}最多补签{1}次，允许超出，每{2}最多超出{3}次", "SuppleKDString_6", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 周期，{3} 超出考勤项目 */
    public static String noAttItemAboveHavaAboveItem0() {
        return ResManager.loadKDString("每{0}最多补签{1}次，允许超出，每{2}超出次数不限，超出计入{3}", "SuppleKDString_7", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 周期，{3} 超出次数，{4} 超出考勤项目 */
    public static String noAttItemAboveHavaAboveItem() {
        return ResManager.loadKDString("每{0}最多补签{1}次，允许超出，每{2}最多超出{3}次，超出计入{4}", "SuppleKDString_8", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 考勤项目，{3} 周期 */
    public static String haveAttItemAbove0() {
        return ResManager.loadKDString("每{0}最多补签{1}次，计入{2}，允许超出，每{3}超出次数不限", "SuppleKDString_9", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 考勤项目，{3} 周期，{4} 超出次数 */
    public static String haveAttItemAbove() {
        // When the counted item comes before the excess clause, every excess argument moves up one
        // index compared with notAttItemAbove.
        return ResManager.loadKDString("每{0}最多补签{1}次，计入{2}，允许超出，每{3}最多超出{4}次", "SuppleKDString_10", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 考勤项目，{3} 周期，{4} 超出考勤项目 */
    public static String allAttItemAbove0() {
        return ResManager.loadKDString("每{0}最多补签{1}次，计入{2}，允许超出，每{3}超出次数不限，超出计入{4}", "SuppleKDString_11", BUNDLE);
    }

    /** {0} 周期，{1} 次数，{2} 考勤项目，{3} 周期，{4} 超出次数，{5} 超出考勤项目 */
    public static String allAttItemAbove() {
        // This pattern covers all four options and has six arguments, {0} to {5}.
        return ResManager.loadKDString("每{0}最多补签{1}次，计入{2}，允许超出，每{3}最多超出{4}次，超出计入{5}", "SuppleKDString_12", BUNDLE);
    }
}

/*
 * Loads the flexible-shift prompts from the formplugin bundle. Each method names the bundle inline
 * instead of through a constant.
 */
package kd.wtc.wtp.constants.swshift;

import kd.bos.dataentity.resource.ResManager;

/**
 * 灵活班次提示语
 */
public final class SwShiftKDString {

    private SwShiftKDString() {
    }

    public static String chooseOneRowTip() {
        return ResManager.loadKDString("请选择一行数据。", "SwShiftKDString_0", "wtc-wtp-formplugin");
    }

    public static String getAttPeriodValZeroTip() {
        return ResManager.loadKDString("时长为0时，单位只能选择考勤期间。", "SwShiftKDString_1", "wtc-wtp-formplugin");
    }

    public static String limitScopeInvalid() {
        // Text for a rule scope whose conditions are incomplete or whose brackets are unbalanced.
        return ResManager.loadKDString("规则范围不合法：条件不完整或括号不匹配。", "SwShiftKDString_2", "wtc-wtp-formplugin");
    }
}

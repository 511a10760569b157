/*
 * Supplies the localized fertility-info label by passing the caller's index to ResManager, which
 * fills it into the %s of the text.
 */
package kd.wtc.wtp.constants.attfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案基础信息提示语
 */
public final class AttFileBaseKDString {

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private AttFileBaseKDString() {
    }

    /**
     * 参数：生育信息的序号（从1开始）
     */
    public static String getFertilityInfoTips(String index) {
        return ResManager.loadKDString("生育信息%s", "AttFileBaseKDString_0", "wtc-wtp-formplugin", index);
    }
}

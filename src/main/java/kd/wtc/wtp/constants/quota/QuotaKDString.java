/*
 * Loads the two quota deduction prompts from the formplugin bundle. changeClear returns its {0}
 * pattern unformatted.
 */
package kd.wtc.wtp.constants.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额扣减规则提示语
 */
public final class QuotaKDString {

    /**
     * The private constructor blocks instantiation of this static holder.
     */
    private QuotaKDString() {
    }

    public static String mustCategoryUnit() {
        return ResManager.loadKDString("请先选择“类别”和“单位”。", "QuotaKDString_0", "wtc-wtp-formplugin");
    }

    /**
     * A pattern whose {0} is the changed field's display name.
     */
    public static String changeClear() {
        return ResManager.loadKDString("修改“{0}”将清空定额类型明细，是否继续？", "QuotaKDString_1", "wtc-wtp-formplugin");
    }
}

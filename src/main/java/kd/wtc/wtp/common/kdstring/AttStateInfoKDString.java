/*
 * Holds one localized error for a broken stretch of attendance state info, loaded from the
 * wtc-wtp-formplugin bundle. The class cannot be instantiated.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤状态信息提示语
 */
public final class AttStateInfoKDString {

    private AttStateInfoKDString() {
    }

    /**
     * 参数：异常开始日期、异常结束日期
     */
    public static String getErrMsg(Object[] args) {
        return ResManager.loadKDString("%1$s~%2$s期间的考勤状态信息异常，请检查考勤档案的变动记录。", "AttStateInfoKDString_0",
                "wtc-wtp-formplugin", args);
    }
}

// Stand-in for the attendance platform's bill view helpers: takes the mutex of a data object's action.
package kd.wtc.wtbs.formplugin.util;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;

public class WTCBillViewUtils {
    /** Takes the lock of the action on the data; when it is held, says so in errMsg and answers false. */
    public static boolean requireMutex(String dataKey, String entity, String action, StringBuilder errMsg) {
        if (WTCMutexHelper.require(entity, action, dataKey)) {
            return true;
        }
        errMsg.append(ResManager.loadKDString("数据正在被编辑，请稍后再试。", "WTCBillViewUtils_0", "wtc-wtbs-formplugin"));
        return false;
    }
}

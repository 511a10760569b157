// Stand-in for the attendance platform's bill view helper: takes the data lock of a row for an
// operation, or says who cannot.
package kd.wtc.wtbs.formplugin.util;

import kd.bos.mutex.DataMutex;

public final class WTCBillViewUtils {
    private WTCBillViewUtils() {
    }

    /** True when the lock is taken; otherwise the message names the operation word as given. */
    public static boolean requireMutex(String dataId, String formId, String operationKey, StringBuilder errMsg) {
        if (DataMutex.create().require(dataId, formId, operationKey)) {
            return true;
        }
        errMsg.append("数据正在被其他用户").append(operationKey).append("，请稍后再试。");
        return false;
    }
}

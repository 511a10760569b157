// Stand-in for the attendance platform's bill view helpers: the edit lock of a data row.
package kd.wtc.wtbs.formplugin.util;

import kd.bos.mutex.DataMutex;

public final class WTCBillViewUtils {
    private WTCBillViewUtils() {
    }

    /** Takes the lock of the row for the operation; when another user holds it, says so in errMsg. */
    public static boolean requireMutex(String dataId, String entityNumber, String operationKey, StringBuilder errMsg) {
        DataMutex mutex = DataMutex.create();
        if (mutex.require(dataId, entityNumber, operationKey)) {
            return true;
        }
        errMsg.append("数据正被其他用户锁定，暂不能执行edit操作。");
        return false;
    }
}

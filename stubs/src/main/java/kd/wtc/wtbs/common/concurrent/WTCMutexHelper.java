// Stand-in for the attendance platform's mutex helper: releases a data lock of the host's lock service.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.mutex.DataMutex;

public class WTCMutexHelper {
    public static void release(String entity, String action, String dataKey) {
        DataMutex.create().release(dataKey, entity, action);
    }
}

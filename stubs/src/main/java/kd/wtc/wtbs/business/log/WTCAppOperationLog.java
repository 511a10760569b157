// Stand-in for the attendance platform's operation log: an entry is recorded as the host's output.
package kd.wtc.wtbs.business.log;

import kd.bos.host.Host;

public final class WTCAppOperationLog {
    private WTCAppOperationLog() {
    }

    public static void addOperateLog(WTCAppLogInfo info) {
        Host.log("oplog", info.toString());
    }
}

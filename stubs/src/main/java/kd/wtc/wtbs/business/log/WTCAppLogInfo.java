// Stand-in for the attendance platform's operation log entry.
package kd.wtc.wtbs.business.log;

public class WTCAppLogInfo {
    private final String opDescription;
    private final String appId;
    private final String formId;
    private final String opKey;
    private final String clientIP;

    public WTCAppLogInfo(String opDescription, String appId, String formId, String opKey, String clientIP) {
        this.opDescription = opDescription;
        this.appId = appId;
        this.formId = formId;
        this.opKey = opKey;
        this.clientIP = clientIP;
    }

    @Override
    public String toString() {
        return appId + "/" + formId + "/" + opKey + " " + opDescription + " from " + clientIP;
    }
}

// Stand-in for the host platform's request context: one user, one org, language zh_CN.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private long orgId = 100000L;
    private long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** The session of the one user. */
    public String getGlobalSessionId() {
        return "session" + currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getLoginIP() {
        return "127.0.0.1";
    }

    public String getLang() {
        return "zh_CN";
    }
}

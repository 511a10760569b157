// Stand-in for the attendance platform's business data permission service: the one user holds
// permissions on every org.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** An org the user holds the permission on: the user's own. */
    public long getUserHasPerOrgId(String entityNum, String appId) {
        return kd.bos.context.RequestContext.get().getOrgId();
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}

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

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}

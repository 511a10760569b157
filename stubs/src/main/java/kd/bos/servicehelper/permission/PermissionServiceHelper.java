// Stand-in for the host platform's permission service: the one user holds every permission.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    /** The orgs the user holds the permission item on: every org. */
    public static kd.bos.permission.api.HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId,
                                                                         String entityNum, String permItemId) {
        return new kd.bos.permission.api.HasPermOrgResult(true, new java.util.ArrayList<>());
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return true;
    }
}

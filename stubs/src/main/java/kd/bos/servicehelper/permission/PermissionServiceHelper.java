// Stand-in for the host platform's permission service: the one user holds every permission.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return true;
    }
}

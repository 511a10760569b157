// Stand-in for the attendance platform's permission helpers. With one user holding every permission,
// an embedded view's permissions differ from its parent's only when there is no such view.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;

public class WTCPermUtils {
    public static boolean isViewAuthChanged(IFormView subView, IFormView view) {
        return subView == null;
    }

    /** The orgs the user holds the permission on for the entity of the app. */
    public static kd.bos.permission.api.HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        return kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNum);
    }

    /** True (and a message on the view) when the user may not see the row; the user sees all. */
    public static boolean noDataPermission(long id, String entityNumber, String appId, IFormView view, String tips) {
        return false;
    }

    public static boolean noDataPermission(long dataId, String entityNumber, String appId, IFormView view,
                                           Object extra) {
        return false;
    }
}

// Stand-in for the attendance platform's data permission check: the user holds every permission, so no
// data is refused (the check would show its message on the view and answer true).
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;

public class WTCPermUtils {
    public static boolean noDataPermission(long dataId, String entityNumber, String appId, IFormView view,
                                           Object extra) {
        return false;
    }
}

// Stand-in for the attendance platform's permission helper: the one user may see every row.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;

public final class WTCPermUtils {
    private WTCPermUtils() {
    }

    /** True (and a message on the view) when the user may not see the row; the user sees all. */
    public static boolean noDataPermission(long id, String entityNumber, String appId, IFormView view, String tips) {
        return false;
    }
}

// Stand-in for the attendance platform's business helpers: the one user is the administrator.
package kd.wtc.wtbs.business.util;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    public static boolean isSuperUser() {
        return true;
    }
}

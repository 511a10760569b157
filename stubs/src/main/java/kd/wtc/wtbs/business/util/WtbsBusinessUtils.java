// Stand-in for the attendance platform's business helper: the one user is no super user (so the
// permission filters are applied, and hold everything).
package kd.wtc.wtbs.business.util;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    public static boolean isSuperUser() {
        return false;
    }
}

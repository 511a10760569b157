// Stand-in for the attendance platform's grayscale switches: a feature released to a part of the users is
// on when the system property "wtc.grayscale.<feature>" is "true" (off by default).
package kd.wtc.wtbs.common.util;

public final class WTCGrayscaleUtils {

    private WTCGrayscaleUtils() {
    }

    /** Whether the elasticity (flexible work) features are released. */
    public static boolean isElastictityOpen() {
        return Boolean.parseBoolean(System.getProperty("wtc.grayscale.elasticity"));
    }
}

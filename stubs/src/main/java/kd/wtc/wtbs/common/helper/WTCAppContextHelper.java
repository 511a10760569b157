// Stand-in for the attendance platform's app context helper: the project parameters are read from the
// system properties (-Dkey=value).
package kd.wtc.wtbs.common.helper;

public final class WTCAppContextHelper {
    private static final ProjectParams PARAMS = new ProjectParams();

    private WTCAppContextHelper() {
    }

    public static ProjectParams getProjectParams() {
        return PARAMS;
    }

    public static final class ProjectParams {
        public Integer getInteger(String key, Integer defaultValue) {
            String v = System.getProperty(key);
            return v == null ? defaultValue : Integer.valueOf(v.trim());
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}

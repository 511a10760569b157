// Stand-in for the attendance platform's project parameters: read from the JVM's system properties.
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {
    public static ProjectParams getProjectParams() {
        return new ProjectParams();
    }

    public static class ProjectParams {
        public int getIntValue(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }
    }
}

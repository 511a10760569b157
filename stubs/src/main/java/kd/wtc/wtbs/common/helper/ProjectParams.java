// Stand-in for the attendance platform's project parameters: values by key, with a default for an absent key.
package kd.wtc.wtbs.common.helper;

import java.util.HashMap;

public class ProjectParams extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public Integer getInteger(String key, Integer defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : Integer.valueOf(v.toString().trim());
    }

    public int getIntValue(String key, int defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : Integer.parseInt(v.toString());
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : Boolean.valueOf(v.toString());
    }

    public String getString(String key, String defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : v.toString();
    }
}

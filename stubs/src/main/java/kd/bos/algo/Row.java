// Stand-in for the host platform's data set row: one row of named values.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        Object v = values.get(field);
        return v == null ? null : ((Number) v).longValue();
    }
}

// Stand-in for the host platform's row of a data grid: column key to value.
package kd.bos.form.control.grid;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataGridRow {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    /** The row's data as the grid takes it. */
    public Map<String, Object> get() {
        return values;
    }
}

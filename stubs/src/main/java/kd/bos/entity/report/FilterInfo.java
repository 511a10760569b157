// Stand-in for the host platform's report filter: the filter items a report is queried with.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String propName, Object value) {
        items.put(propName, value);
    }

    public Object getValue(String propName) {
        return items.get(propName);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}

// Stand-in for the HR platform's header of one entity's column group in an import template: its
// fields, their display properties, its first column and the groups that follow it.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {
    private final String entityNumber;
    private final List<String> fields = new ArrayList<>();
    private final Map<String, Map<String, Object>> properties = new LinkedHashMap<>();
    private final List<ExportHeaderWriterFormat> next = new ArrayList<>();
    private int startColNumber;

    public ExportHeaderWriterFormat(String entityNumber, List<String> fields, int startColNumber) {
        this.entityNumber = entityNumber;
        this.fields.addAll(fields);
        this.startColNumber = startColNumber;
    }

    public List<String> getFields() {
        return fields;
    }

    public Map<String, Map<String, Object>> getProperties() {
        return properties;
    }

    public List<ExportHeaderWriterFormat> getNext() {
        return next;
    }

    public int getStartColNumber() {
        return startColNumber;
    }

    public void setStartColNumber(int startColNumber) {
        this.startColNumber = startColNumber;
    }

    @Override
    public String toString() {
        return entityNumber + "@" + startColNumber + fields;
    }
}

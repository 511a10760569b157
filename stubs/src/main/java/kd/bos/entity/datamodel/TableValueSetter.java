// Stand-in for the host platform's batch of entry rows: field names and one value array a row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field) {
        fields.add(field);
    }

    /** Adds a field with its values, one a row (rows are added as needed). */
    public void addField(String field, Object... values) {
        int column = fields.size();
        fields.add(field);
        for (int r = 0; r < values.length; r++) {
            if (rows.size() <= r) {
                rows.add(new Object[0]);
            }
            Object[] row = Arrays.copyOf(rows.get(r), Math.max(rows.get(r).length, column + 1));
            row[column] = values[r];
            rows.set(r, row);
        }
    }

    public TableValueSetter addRow(Object... values) {
        rows.add(values);
        return this;
    }

    /** Sets a field of a row, adding the field and the row when they are new. */
    public void set(String field, Object value, int row) {
        int index = fields.indexOf(field);
        if (index < 0) {
            fields.add(field);
            index = fields.size() - 1;
        }
        while (rows.size() <= row) {
            rows.add(new Object[0]);
        }
        Object[] values = rows.get(row);
        if (values.length <= index) {
            values = Arrays.copyOf(values, index + 1);
            rows.set(row, values);
        }
        values[index] = value;
    }

    public Object get(String field, int row) {
        int index = fields.indexOf(field);
        Object[] values = row < rows.size() ? rows.get(row) : new Object[0];
        return index < 0 || index >= values.length ? null : values[index];
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}

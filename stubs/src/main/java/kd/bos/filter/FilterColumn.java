// Stand-in for the host platform's column of a list's filter panel, with its default values.
package kd.bos.filter;

import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private Object[] defaultValues = new Object[0];

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setDefaultValues(List<?> defaultValues) {
        this.defaultValues = defaultValues.toArray();
    }

    /** One default value; null leaves none. */
    public void setDefaultValue(String value) {
        setDefaultValues(value == null ? new Object[0] : new Object[]{value});
    }
}

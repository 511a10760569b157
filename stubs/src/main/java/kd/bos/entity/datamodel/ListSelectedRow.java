// Stand-in for the host platform's selected row of a list: its primary key, name and number.
package kd.bos.entity.datamodel;

import java.io.Serializable;

/**
 * Serializable holder of a selected row's key, name and number; toString gives only the key's
 * text.
 */
public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object primaryKeyValue;
    private String name;
    private String number;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

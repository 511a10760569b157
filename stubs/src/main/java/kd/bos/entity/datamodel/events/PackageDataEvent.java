// Stand-in for the host platform's event that hands a list row to the plug-ins before it is shown; for a
// cell of an operation column the source is the column with its items.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient DynamicObject rowData;
    private final String colKey;
    private transient Object formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData) {
        this(source, null, rowData);
    }

    public PackageDataEvent(Object source, String colKey, DynamicObject rowData) {
        super(source);
        this.colKey = colKey;
        this.rowData = rowData;
    }

    /** The column of the cell, or null for the whole row. */
    public String getColKey() {
        return colKey;
    }

    /** The value shown in the cell: for an operation column its items. */
    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}

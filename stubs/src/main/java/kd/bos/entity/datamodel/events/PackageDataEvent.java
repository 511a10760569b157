// Stand-in for the host platform's event when a list cell is packed for the client; for an
// operation column the source is the column with its items.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final String colKey;
    private final DynamicObject rowData;

    public PackageDataEvent(Object source, String colKey, DynamicObject rowData) {
        super(source);
        this.colKey = colKey;
        this.rowData = rowData;
    }

    public String getColKey() {
        return colKey;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}

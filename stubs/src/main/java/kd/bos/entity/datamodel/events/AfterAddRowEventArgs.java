// Stand-in for the host platform's event after rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private int insertRow;

    public AfterAddRowEventArgs(IDataEntityProperty entryProp) {
        this.entryProp = entryProp;
    }

    public int getInsertRow() {
        return insertRow;
    }

    public void setInsertRow(int insertRow) {
        this.insertRow = insertRow;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }
}

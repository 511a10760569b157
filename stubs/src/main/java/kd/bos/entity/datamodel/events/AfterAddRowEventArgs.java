// Stand-in for the host platform's event after rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private int insertRow;
    private RowDataEntity[] rowDataEntities = new RowDataEntity[0];

    public AfterAddRowEventArgs(IDataEntityProperty entryProp) {
        this.entryProp = entryProp;
    }

    public int getInsertRow() {
        return insertRow;
    }

    public void setInsertRow(int insertRow) {
        this.insertRow = insertRow;
    }

    /** The rows added, with their indexes. */
    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    public void setRowDataEntities(RowDataEntity[] rowDataEntities) {
        this.rowDataEntities = rowDataEntities;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }
}

// Stand-in for the host platform's event after an F7 selection.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final ListSelectedRowCollection listSelectedRowCollection;
    private int currentRowIndex;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection rows) {
        super(source);
        this.listSelectedRowCollection = rows;
    }

    /** The (first) row picked. */
    public kd.bos.entity.datamodel.ListSelectedRow getListSelectedRow() {
        return listSelectedRowCollection.isEmpty() ? null : listSelectedRowCollection.get(0);
    }

    /** The values a person typed into the field instead of picking rows: none here. */
    public java.util.List<Object> getInputValues() {
        return new java.util.ArrayList<>();
    }

    /** The entry row the lookup was opened on. */
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public void setCurrentRowIndex(int currentRowIndex) {
        this.currentRowIndex = currentRowIndex;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}

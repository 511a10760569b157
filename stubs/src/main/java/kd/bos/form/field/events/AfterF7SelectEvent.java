// Stand-in for the host platform's event after an F7 selection.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final ListSelectedRowCollection listSelectedRowCollection;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection rows) {
        super(source);
        this.listSelectedRowCollection = rows;
    }

    /** The (first) row picked. */
    public kd.bos.entity.datamodel.ListSelectedRow getListSelectedRow() {
        return listSelectedRowCollection.isEmpty() ? null : listSelectedRowCollection.get(0);
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}

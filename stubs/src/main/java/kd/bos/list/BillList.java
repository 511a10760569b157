// Stand-in for the host platform's list control of a list view: its rows and selection.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    public void clearSelection() {
        getSelectedRows().clear();
    }

    /** Single or multiple selection of rows. */
    public void setMulti(boolean multi) {
        ((ListView) getView()).log("multi select " + multi);
    }

    public void refresh() {
        ((ListView) getView()).refresh();
    }
}

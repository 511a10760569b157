// Stand-in for the host platform's list control of a list view: its rows and selection.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    /** A copy of the rows selected, as the client sends them. */
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(((ListView) getView()).getSelectedRows());
        return rows;
    }

    private final java.util.List<kd.bos.list.events.ListRowClickListener> rowClickListeners = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.list.events.ClearSelectionListener> clearSelectionListeners = new java.util.ArrayList<>();

    public void addListRowClickListener(kd.bos.list.events.ListRowClickListener listener) {
        rowClickListeners.add(listener);
    }

    public java.util.List<kd.bos.list.events.ListRowClickListener> getListRowClickListeners() {
        return rowClickListeners;
    }

    public void addClearSelectionListener(kd.bos.list.events.ClearSelectionListener listener) {
        clearSelectionListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        rowClickListeners.clear();
        clearSelectionListeners.clear();
    }

    /** Clears the selection; the clear selection listeners hear of it. */
    public void clearSelection() {
        ((ListView) getView()).getSelectedRows().clear();
        for (kd.bos.list.events.ClearSelectionListener listener : clearSelectionListeners) {
            listener.clearSelection(new java.util.EventObject(this));
        }
    }

    public void putSelectedRows(ListSelectedRowCollection rows) {
        ((ListView) getView()).getSelectedRows().clear();
        ((ListView) getView()).getSelectedRows().addAll(rows);
    }

    public void refreshData() {
        refresh();
    }

    public void refresh() {
        ((ListView) getView()).refresh();
    }

    /**
     * This stub only logs the setting, whereas the platform's list control switches between single
     * and multiple row selection; nothing here changes how rows are selected.
     */
    public void setMulti(boolean multi) {
        Host.log(getView().getFormShowParameter().getFormId(), "multi select " + getKey() + " = " + multi);
    }
}

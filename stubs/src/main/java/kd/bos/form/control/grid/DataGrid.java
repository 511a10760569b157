// Stand-in for the host platform's data grid: when the form binds its data, the listeners fill the grid's
// rows, which are recorded.
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.host.Host;

public class DataGrid extends Control {
    private final List<DataGridBindDataListener> listeners = new ArrayList<>();
    private List<Object> rows = new ArrayList<>();

    public void addBindDataListener(DataGridBindDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }

    /** Host side: the form binds its data; the rows that the listeners set become the grid's. */
    public void bindData() {
        DataGridBindDataEvent evt = new DataGridBindDataEvent(this);
        for (DataGridBindDataListener listener : listeners) {
            listener.dataGridBindData(evt);
        }
        if (evt.getData() != null) {
            rows = evt.getData();
            Host.log(getView().getFormShowParameter().getFormId(), "grid " + getKey() + " rows " + Host.text(rows));
        }
    }

    public List<Object> getRows() {
        return rows;
    }
}

// Stand-in for the host platform's event that asks for a data grid's rows.
package kd.bos.form.control.grid.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.grid.DataGridRowBuilder;

public class DataGridBindDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient DataGridRowBuilder builder = new DataGridRowBuilder();
    private transient List<Object> data;

    public DataGridBindDataEvent(Object source) {
        super(source);
    }

    public DataGridRowBuilder getDataGridRowBuilder() {
        return builder;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public List<Object> getData() {
        return data;
    }
}

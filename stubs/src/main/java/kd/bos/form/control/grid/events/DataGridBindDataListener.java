// Stand-in for the host platform's listener that fills a data grid when it is bound.
package kd.bos.form.control.grid.events;

public interface DataGridBindDataListener {
    void dataGridBindData(DataGridBindDataEvent evt);
}

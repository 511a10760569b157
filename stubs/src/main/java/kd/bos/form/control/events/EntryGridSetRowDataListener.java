// Stand-in for the host platform's listener of an entry grid's row data.
package kd.bos.form.control.events;

public interface EntryGridSetRowDataListener {
    void entryGridSetRowData(EntryGridSetRowDataEvent e);
}

// Stand-in for the host platform's entry grid: its selection, required columns and hyperlink listeners.
package kd.bos.form.control;

import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();
    private final List<EntryGridSetRowDataListener> setRowDataListeners = new ArrayList<>();
    private final List<kd.bos.form.control.events.CellClickListener> cellClickListeners = new ArrayList<>();
    private int pageIndex = 1;

    /** The controls of the entry's fields, in the order the form's metadata lists them. */
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        kd.bos.host.FormMeta meta = kd.bos.host.FormMeta.of(getView().getFormShowParameter().getFormId());
        for (String key : meta.getEntryFields(getKey())) {
            items.add(getView().getControl(key));
        }
        return items;
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        hyperLinkClickListeners.clear();
        bindDataListeners.clear();
        setRowDataListeners.clear();
        cellClickListeners.clear();
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return entryState.getSelectedRows();
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        ((FormView) getView()).recordMustInput(fieldKey, mustInput);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    public void addSetRowDataListener(EntryGridSetRowDataListener listener) {
        setRowDataListeners.add(listener);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Host side: the grid sends one changed row's data to the client. */
    public void setRowData(int row) {
        for (EntryGridSetRowDataListener listener : new ArrayList<>(setRowDataListeners)) {
            listener.entryGridSetRowData(new EntryGridSetRowDataEvent(this));
        }
    }

    /** Host side: the grid sends all its rows to the client. */
    public void bindData() {
        for (EntryGridBindDataListener listener : new ArrayList<>(bindDataListeners)) {
            listener.entryGridBindData(new EntryGridBindDataEvent(this));
        }
    }

    public void addCellClickListener(kd.bos.form.control.events.CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    /** Host side: a person clicks a cell. */
    public void cellClick(String fieldKey, int row) {
        for (kd.bos.form.control.events.CellClickListener listener : new ArrayList<>(cellClickListeners)) {
            listener.cellClick(new kd.bos.form.control.events.CellClickEvent(this, fieldKey, row));
        }
    }

    /** The rows the grid shows: its entry's. */
    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(getKey()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    /** Hides operation items of an operation column in one row. */
    public void hideOperateItems(String columnKey, int row, List<String> itemKeys) {
        Host.log(getView().getFormShowParameter().getFormId(), "hide " + columnKey + "[" + row + "] " + itemKeys);
    }

    /** Host side: a person selects rows; the last one gets the focus. */
    public void selectRows(int... rows) {
        entryState.setSelectedRows(rows);
        entryState.setFocusRow(rows.length == 0 ? -1 : rows[rows.length - 1]);
    }

    /** The rows are selected, the focus on the row given. */
    public void selectRows(int[] rows, int focusRow) {
        entryState.setSelectedRows(rows);
        entryState.setFocusRow(focusRow);
    }

    /** Host side: a person clicks a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int row) {
        for (HyperLinkClickListener listener : new ArrayList<>(hyperLinkClickListeners)) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row));
        }
    }
}

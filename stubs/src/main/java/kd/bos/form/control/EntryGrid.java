// Stand-in for the host platform's entry grid: its selection, required columns and hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return entryState.getSelectedRows();
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        ((FormView) getView()).recordMustInput(fieldKey, mustInput);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    /** Hides operation items of an operation column in one row. */
    public void hideOperateItems(String columnKey, int row, List<String> itemKeys) {
        ((FormView) getView()).log("hide " + columnKey + "[" + row + "] " + itemKeys);
    }

    /** Host side: a person selects rows; the last one gets the focus. */
    public void selectRows(int... rows) {
        entryState.setSelectedRows(rows);
        entryState.setFocusRow(rows.length == 0 ? -1 : rows[rows.length - 1]);
    }

    /** Host side: a person clicks a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int row) {
        for (HyperLinkClickListener listener : new ArrayList<>(hyperLinkClickListeners)) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row));
        }
    }
}

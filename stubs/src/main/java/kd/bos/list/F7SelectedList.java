// Stand-in for the host platform's selected list of a multi-select F7: its items and remove listeners.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;
import kd.bos.host.Host;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;

public class F7SelectedList extends Control {
    private final List<F7SelectedListRemoveListener> removeListeners = new ArrayList<>();
    private final List<F7SelectedListRemoveListener> removeAllListeners = new ArrayList<>();
    private final List<ValueTextItem> items = new ArrayList<>();

    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
        removeListeners.add(listener);
    }

    public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener listener) {
        removeAllListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        removeListeners.clear();
        removeAllListeners.clear();
    }

    public void addItems(List<ValueTextItem> added) {
        items.addAll(added);
        Host.log(getView().getFormShowParameter().getFormId(), "selected list " + items);
    }

    public void removeAllItems() {
        items.clear();
        Host.log(getView().getFormShowParameter().getFormId(), "selected list cleared");
    }

    public List<ValueTextItem> getItems() {
        return items;
    }

    /** Host side: a person removes one item (its value) or, with null, all of them. */
    public void remove(String value) {
        items.removeIf(item -> value == null || item.getValue().equals(value));
        Host.log(getView().getFormShowParameter().getFormId(), "selected list " + items);
        for (F7SelectedListRemoveListener listener : value == null ? removeAllListeners : removeListeners) {
            listener.RemoveClick(new F7SelectedListRemoveEvent(this, value));
        }
    }

    /** The client empties the list (the grid's selection was cleared). */
    public void removeAllItemsByClient() {
        removeAllItems();
    }
}

// Stand-in for the host platform's tab container: its pages (the "items" of its metadata) and which one
// is active; activating a page tells the tab select listeners, as the client does when it switches.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private List<Control> items;
    private String current;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<Control> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            for (String key : ((FormView) getView()).getMeta().getItems(getKey())) {
                items.add(getView().getControl(key));
            }
        }
        return items;
    }

    public String getCurrentTab() {
        return current;
    }

    public void activeTab(String tabKey) {
        current = tabKey;
        Host.log(getView().getFormShowParameter().getFormId(), "tab " + getKey() + " active " + tabKey);
        for (TabSelectListener listener : new ArrayList<>(listeners)) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}

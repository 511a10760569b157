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
    private boolean pending;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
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

    /** The page shown: the one last selected, else the one the metadata's "current" names. */
    public String getCurrentTab() {
        if (current == null) {
            com.alibaba.fastjson.JSONObject control = ((FormView) getView()).getMeta()
                    .getJson("controls").getJSONObject(getKey());
            current = control == null ? null : control.getString("current");
        }
        return current;
    }

    /** Asks the client to show the page; the client selects it once the current request is answered. */
    public void activeTab(String tabKey) {
        current = tabKey;
        pending = true;
        Host.log(getView().getFormShowParameter().getFormId(), "tab " + getKey() + " active " + tabKey);
    }

    /** Host side: the page asked for last is selected on the client, if one is waiting. */
    public void selectPending() {
        if (pending) {
            pending = false;
            select(current);
        }
    }

    /** Host side: a page is selected on the client; the tab select listeners hear of it. */
    public void select(String tabKey) {
        current = tabKey;
        Host.log(getView().getFormShowParameter().getFormId(), "tab " + getKey() + " = " + tabKey);
        for (TabSelectListener listener : new ArrayList<>(listeners)) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}

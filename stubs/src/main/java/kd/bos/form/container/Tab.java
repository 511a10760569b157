// Stand-in for the host platform's tab container: its current tab page, and who listens to a change.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.host.Host;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The tab page shown: the one last selected, else the one the metadata's "current" names. */
    public String getCurrentTab() {
        if (currentTab == null) {
            com.alibaba.fastjson.JSONObject control = ((kd.bos.mvc.form.FormView) getView()).getMeta()
                    .getJson("controls").getJSONObject(getKey());
            currentTab = control == null ? null : control.getString("current");
        }
        return currentTab;
    }

    /** Host side: a person selects a tab page. */
    public void select(String tabKey) {
        currentTab = tabKey;
        Host.log(getView().getFormShowParameter().getFormId(), "tab " + getKey() + " = " + tabKey);
        for (TabSelectListener listener : new ArrayList<>(listeners)) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}

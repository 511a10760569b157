// Stand-in for the host platform's search box: it hands the text a person enters to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }

    /** Host side: a person enters a text and presses enter. */
    public void enter(String text) {
        for (SearchEnterListener listener : new ArrayList<>(listeners)) {
            listener.search(new SearchEnterEvent(this, text));
        }
    }
}

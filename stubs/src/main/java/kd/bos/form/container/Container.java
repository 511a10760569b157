// Stand-in for the host platform's layout container; its collapsed state and the controls added to it
// at run time (in order) are recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {
    private Boolean collapse;
    private final List<String> added = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
        Host.log(getView().getFormShowParameter().getFormId(), "collapse " + getKey() + " = " + collapse);
    }

    /** Adds controls drawn at run time (their metadata) after those added before; what they show is recorded. */
    public void addControls(List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            added.add(String.valueOf(control.get("key")));
            addedControls.add(control);
            Host.log(getView().getFormShowParameter().getFormId(), "add to " + getKey() + " " + control);
        }
    }

    /** The metadata of the controls added with addControls, in order. */
    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }

    /** The state last set, or null when the plug-in never set it. */
    public Boolean getCollapse() {
        return collapse;
    }

    /** Adds the controls (their metadata, as a designed control creates it) at the index among those added at run time. */
    public void insertControls(int index, List<Map<String, Object>> controls) {
        for (int i = 0; i < controls.size(); i++) {
            added.add(Math.min(index + i, added.size()), String.valueOf(controls.get(i).get("key")));
        }
        Host.log(getView().getFormShowParameter().getFormId(), "controls of " + getKey() + " = " + added);
    }

    public void deleteControls(String... keys) {
        added.removeAll(Arrays.asList(keys));
        Host.log(getView().getFormShowParameter().getFormId(), "controls of " + getKey() + " = " + added);
    }

    /** The keys of the controls added at run time, in order. */
    public List<String> getAdded() {
        return added;
    }
}

// Stand-in for the host platform's layout container; its collapsed state and the controls added to it
// (and removed) at run time are recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {
    private Boolean collapse;
    private final List<String> added = new ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
        Host.log(getView().getFormShowParameter().getFormId(), "collapse " + getKey() + " = " + collapse);
    }

    /** The state last set, or null when the plug-in never set it. */
    public Boolean getCollapse() {
        return collapse;
    }

    public void addControls(List<Control> controls) {
        for (Control control : controls) {
            added.add(control.getKey());
            Host.log(getView().getFormShowParameter().getFormId(), "control added " + getKey() + "/" + control.getKey());
        }
    }

    public void deleteControls(String... keys) {
        for (String key : keys) {
            if (added.remove(key)) {
                Host.log(getView().getFormShowParameter().getFormId(), "control deleted " + getKey() + "/" + key);
            }
        }
    }

    /** The keys of the controls added at run time and still there. */
    public List<String> getAddedControls() {
        return added;
    }

    @Override
    public String toString() {
        return super.toString() + (added.isEmpty() ? "" : Arrays.toString(added.toArray()));
    }
}

// Stand-in for the host platform's layout container; its collapsed state is recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {
    private Boolean collapse;
    private final List<String> children = new ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
        Host.log(getView().getFormShowParameter().getFormId(), "collapse " + getKey() + " = " + collapse);
    }

    /** Adds controls (e.g. panels built at run time) at the index; they are recorded. */
    public void insertControls(int index, List<Control> controls) {
        List<String> keys = new ArrayList<>();
        for (Control control : controls) {
            control.setView(getView());
            keys.add(control.getKey());
        }
        children.addAll(Math.min(index, children.size()), keys);
        Host.log(getView().getFormShowParameter().getFormId(), "controls of " + getKey() + " = " + children);
    }

    /** Removes the controls with these keys; the rest are recorded. */
    public void deleteControls(String... keys) {
        children.removeAll(Arrays.asList(keys));
        Host.log(getView().getFormShowParameter().getFormId(), "controls of " + getKey() + " = " + children);
    }

    /** The keys of the controls added at run time, in order. */
    public List<String> getChildren() {
        return children;
    }

    /** The state last set, or null when the plug-in never set it. */
    public Boolean getCollapse() {
        return collapse;
    }
}

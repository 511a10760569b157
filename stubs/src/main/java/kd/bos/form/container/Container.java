// Stand-in for the host platform's layout container; its collapsed state is recorded.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {
    private Boolean collapse;
    private final java.util.List<java.util.Map<String, Object>> added = new java.util.ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
        Host.log(getView().getFormShowParameter().getFormId(), "collapse " + getKey() + " = " + collapse);
    }

    /** Adds controls drawn at run time (their descriptions); what they show is recorded. */
    public void addControls(java.util.List<java.util.Map<String, Object>> controls) {
        for (java.util.Map<String, Object> control : controls) {
            added.add(control);
            Host.log(getView().getFormShowParameter().getFormId(), "add to " + getKey() + " " + control);
        }
    }

    public java.util.List<java.util.Map<String, Object>> getAddedControls() {
        return added;
    }

    /** The state last set, or null when the plug-in never set it. */
    public Boolean getCollapse() {
        return collapse;
    }
}

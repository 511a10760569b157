// Stand-in for the host platform's layout container; its collapsed state is recorded.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {
    private Boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
        Host.log(getView().getFormShowParameter().getFormId(), "collapse " + getKey() + " = " + collapse);
    }

    /** The state last set, or null when the plug-in never set it. */
    public Boolean getCollapse() {
        return collapse;
    }
}

// Stand-in for the HR rule engine's condition control: it holds a condition (JSON) that a person
// edits, and a page state; both are recorded.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class TargetCondition extends Control {
    private String value;

    public void setPageState(String pageState) {
        Host.log(getView().getFormShowParameter().getFormId(), "page state " + getKey() + " = " + pageState);
    }

    /** The statuses in which the condition is locked ("new,edit,view,submit,audit"), as its metadata sets. */
    public String getLock() {
        return ((kd.bos.mvc.form.FormView) getView()).getMeta().getControlSetting(getKey(), "lock");
    }

    /** The date that the condition's date-bound parameters are read on. */
    public void setDate(String date) {
        Host.log(getView().getFormShowParameter().getFormId(), "condition date " + getKey() + " = " + date);
    }

    /** The condition the control shows; a person enters it through the host. */
    public String getValue() {
        return value;
    }

    public void clear() {
        setValue(null);
    }

    public void setValue(String value) {
        this.value = value;
        Host.log(getView().getFormShowParameter().getFormId(), "condition " + getKey() + " = " + value);
    }
}

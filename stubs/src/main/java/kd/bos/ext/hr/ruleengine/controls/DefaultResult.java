// Stand-in for the HR rule engine's default result control: the result (JSON) returned when no rule
// matches; it can be cleared and rebuilt (not inited) on the client.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.host.Host;

public class DefaultResult extends RuleResult {

    public void clear() {
        setValue(null);
    }

    public void setInited(Boolean inited) {
        Host.log(getView().getFormShowParameter().getFormId(), "inited " + getKey() + " = " + inited);
    }
}

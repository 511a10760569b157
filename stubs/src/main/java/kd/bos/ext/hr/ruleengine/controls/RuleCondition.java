// Stand-in for the HR rule engine's rule condition control: a condition control (JSON that a person
// enters) bound to a scene and a policy; both are recorded.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.host.Host;

public class RuleCondition extends TargetCondition {
    private String scene;

    public void setScene(String scene) {
        this.scene = scene;
        Host.log(getView().getFormShowParameter().getFormId(), "scene " + getKey() + " = " + scene);
    }

    /** The scene whose parameters the control offers. */
    public String getScene() {
        return scene;
    }

    public void setPolicy(String policy) {
        Host.log(getView().getFormShowParameter().getFormId(), "policy " + getKey() + " = " + policy);
    }
}

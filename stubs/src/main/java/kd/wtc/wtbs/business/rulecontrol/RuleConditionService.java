// Stand-in for the attendance platform's access to a rule condition control of a view. The control shows
// full parameter keys; a replace map, when set, turns the short keys of a stored condition into them
// on the way in and back on the way out.
package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.IFormView;

public class RuleConditionService {
    private final String controlKey;
    private final Map<String, String> replaceText = new HashMap<>();
    private IFormView view;

    private RuleConditionService(String controlKey) {
        this.controlKey = controlKey;
    }

    public static RuleConditionService getInstance(String controlKey) {
        return new RuleConditionService(controlKey);
    }

    public RuleConditionService setView(IFormView view) {
        this.view = view;
        return this;
    }

    private TargetCondition control() {
        return view.getControl(controlKey);
    }

    public void setPageState(String pageState) {
        control().setPageState(pageState);
    }

    /** The date (yyyy-MM-dd) at which the control offers its parameters' data. */
    public void setDate(String date) {
        control().setDate(date);
    }

    public void setReplaceText(Map<String, String> replaceText) {
        this.replaceText.putAll(replaceText);
    }

    public void setValue(String condition) {
        String value = condition;
        for (Map.Entry<String, String> e : replaceText.entrySet()) {
            value = value == null ? null : value.replace(e.getKey(), e.getValue());
        }
        control().setValue(value);
    }

    public String getValue() {
        String value = control().getValue();
        for (Map.Entry<String, String> e : replaceText.entrySet()) {
            value = value == null ? null : value.replace(e.getValue(), e.getKey());
        }
        return value;
    }
}

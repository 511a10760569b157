// Stand-in for the attendance platform's access to a rule condition control of a view. The control shows
// full parameter keys; a replace map, when set, turns the short keys of a stored condition into them
// on the way in and back on the way out. The replace map is kept in the view's page cache, so it holds in
// later requests too, whose plug-ins (and their services) are created anew.
package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.IFormView;

public class RuleConditionService {
    private final String controlKey;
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
        Map<String, String> all = replaceText();
        all.putAll(replaceText);
        view.getPageCache().put(controlKey + ".replaceText", JSON.toJSONString(all));
    }

    private Map<String, String> replaceText() {
        Map<String, String> all = new HashMap<>();
        String cached = view.getPageCache().get(controlKey + ".replaceText");
        if (cached != null) {
            for (Map.Entry<String, Object> e : JSON.parseObject(cached).entrySet()) {
                all.put(e.getKey(), (String) e.getValue());
            }
        }
        return all;
    }

    public void setValue(String condition) {
        String value = condition;
        for (Map.Entry<String, String> e : replaceText().entrySet()) {
            value = value == null ? null : value.replace(e.getKey(), e.getValue());
        }
        control().setValue(value);
    }

    public String getValue() {
        String value = control().getValue();
        for (Map.Entry<String, String> e : replaceText().entrySet()) {
            value = value == null ? null : value.replace(e.getValue(), e.getKey());
        }
        return value;
    }
}

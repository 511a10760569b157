// Stand-in for the host platform's design-time description of a control: the properties set on it
// become the control's description (a map) that the client draws.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    protected ControlAp(String type) {
        props.put("type", type);
    }

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setName(LocaleString name) {
        props.put("name", name.toString());
    }

    public void setWidth(LocaleString width) {
        props.put("width", width.toString());
    }

    public void setHeight(LocaleString height) {
        props.put("height", height.toString());
    }

    public void setStyle(Style style) {
        props.put("style", style.toMap());
    }

    public void setForeColor(String foreColor) {
        props.put("foreColor", foreColor);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }
}

// Stand-in for the host platform's control metadata: the properties set on a control, as the client
// receives them from createControl (a container's items nested under "items").
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();
    private final List<ControlAp> items = new ArrayList<>();

    protected void put(String name, Object value) {
        props.put(name, value instanceof LocaleString ? value.toString() : value);
    }

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public void setId(String id) {
        put("id", id);
    }

    public void setParentId(String parentId) {
        put("parentId", parentId);
    }

    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setIndex(int index) {
        put("index", index);
    }

    public void setWidth(LocaleString width) {
        put("width", width);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setFontSize(int fontSize) {
        put("fontSize", fontSize);
    }

    public void setForeColor(String foreColor) {
        put("foreColor", foreColor);
    }

    public void setStyle(Style style) {
        put("style", style.toMap());
    }

    /** The controls inside a container. */
    public List<ControlAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(props);
        if (!items.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (ControlAp item : items) {
                children.add(item.createControl());
            }
            control.put("items", children);
        }
        return control;
    }
}

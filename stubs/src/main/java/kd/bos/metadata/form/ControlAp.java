// Stand-in for the host platform's control metadata: a key and the properties set, which createControl
// hands to the view as the control's new metadata.
package kd.bos.metadata.form;

import java.util.List;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        props.put("key", key);
    }

    public void setId(String id) {
        props.put("id", id);
    }

    public void setName(LocaleString name) {
        props.put("name", name == null ? null : name.toString());
    }

    public void setForeColor(String color) {
        props.put("foreColor", color);
    }

    public void setBackColor(String color) {
        props.put("backColor", color);
    }

    public void setFontSize(int size) {
        props.put("fontSize", size);
    }

    public void setStyle(Style style) {
        props.put("style", style.toMap());
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }

    public void setWidth(LocaleString width) {
        props.put("width", width.toString());
    }

    public void setHeight(LocaleString height) {
        props.put("height", height.toString());
    }

    private final List<ControlAp> items = new ArrayList<>();

    protected void put(String name, Object value) {
        props.put(name, value instanceof LocaleString ? value.toString() : value);
    }

    public void setParentId(String parentId) {
        put("parentId", parentId);
    }

    public void setIndex(int index) {
        put("index", index);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    /** The controls inside a container. */
    public List<ControlAp> getItems() {
        return items;
    }
}

// Stand-in for the host platform's flex panel metadata: its layout and the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public void setDirection(String direction) {
        props.put("direction", direction);
    }

    public void setAlignItems(String alignItems) {
        props.put("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        props.put("justifyContent", justifyContent);
    }

    public void setWrap(boolean wrap) {
        props.put("wrap", wrap);
    }

    public void setShrink(int shrink) {
        props.put("shrink", shrink);
    }

    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Object> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        map.put("items", children);
        return map;
    }


    public void setAlignContent(String alignContent) {
        put("alignContent", alignContent);
    }
}

// Stand-in for the host platform's flex container metadata.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setAlignContent(String alignContent) {
        put("alignContent", alignContent);
    }

    public void setAlignItems(String alignItems) {
        put("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifyContent", justifyContent);
    }

    public void setWrap(boolean wrap) {
        put("wrap", wrap);
    }
}

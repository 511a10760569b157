// Stand-in for the host platform's layout metadata of a flex panel: it creates the panel's control.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.Style;

public class FlexPanelAp {
    private String key;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    public Control createControl() {
        Container panel = new Container();
        panel.setKey(key);
        return panel;
    }
}

// Stand-in for the host platform's designed flex panel: it creates the runtime container it describes.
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

    public Control createControl() {
        Container container = new Container();
        container.setKey(key);
        return container;
    }

    @Override
    public String toString() {
        return key + " " + style;
    }
}

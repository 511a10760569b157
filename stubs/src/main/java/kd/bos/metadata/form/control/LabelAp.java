// Stand-in for the host platform's label metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setLineHeight(String lineHeight) {
        props.put("lineHeight", lineHeight);
    }

    public void setLabelStyle(String labelStyle) {
        put("labelStyle", labelStyle);
    }
}

// Stand-in for the host platform's designed label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public LabelAp() {
        super("label");
    }

    public void setLineHeight(String lineHeight) {
        props.put("lineHeight", lineHeight);
    }
}

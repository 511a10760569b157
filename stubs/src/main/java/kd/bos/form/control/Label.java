// Stand-in for the host platform's label; the text set on it is recorded.
package kd.bos.form.control;

import kd.bos.host.Host;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        Host.log(getView().getFormShowParameter().getFormId(), "text " + getKey() + " = " + text);
    }

    public String getText() {
        return text;
    }
}

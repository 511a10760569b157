// Stand-in for the host platform's label; the text and tips set on it are recorded.
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.host.Host;

public class Label extends Control implements TipsSupport {
    private String text;

    public void setText(String text) {
        this.text = text;
        Host.log(getView().getFormShowParameter().getFormId(), "text " + getKey() + " = " + text);
    }

    public String getText() {
        return text;
    }

    @Override
    public void addTips(Tips tips) {
        Host.log(getView().getFormShowParameter().getFormId(), "tips " + getKey() + " = " + tips);
    }
}

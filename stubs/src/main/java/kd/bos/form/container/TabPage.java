// Stand-in for the host platform's tab page; the text set on it is recorded.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Host;

public class TabPage extends Container {
    private LocaleString text;

    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
        Host.log(getView().getFormShowParameter().getFormId(), "text " + getKey() + " = " + text);
    }
}

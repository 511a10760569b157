// Stand-in for the host platform's HTML control: the content set on it is recorded.
package kd.bos.form.control;

import kd.bos.host.Host;

public class Html extends Control {
    private String content;

    public void setConent(String content) {
        this.content = content;
        Host.log(getView().getFormShowParameter().getFormId(), "html " + getKey() + " = " + content);
    }

    public String getContent() {
        return content;
    }
}

// Stand-in for the host platform's rich text editor: the HTML text it shows, set by a plug-in or typed by a
// person (host side), is recorded.
package kd.bos.form.control;

import kd.bos.host.Host;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        Host.log(getView().getFormShowParameter().getFormId(), "text " + getKey() + " = " + text);
    }

    /** The text shown; an empty editor's is empty. */
    public String getText() {
        return text == null ? "" : text;
    }
}

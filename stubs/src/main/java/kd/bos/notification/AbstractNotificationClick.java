// Stand-in for the host platform's handler of a notification click: the host creates the class that the
// notification names, hands it the view the person is on, and calls buttonClick.
package kd.bos.notification;

import kd.bos.form.IFormView;
import kd.bos.notification.events.ButtonClickEventArgs;

public abstract class AbstractNotificationClick {
    private IFormView formView;

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void buttonClick(ButtonClickEventArgs e) {
    }
}

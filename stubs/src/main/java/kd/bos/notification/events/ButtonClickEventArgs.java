// Stand-in for the host platform's event of a notification button clicked.
package kd.bos.notification.events;

public class ButtonClickEventArgs {
    private final String buttonKey;

    public ButtonClickEventArgs(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getButtonKey() {
        return buttonKey;
    }
}

// Stand-in for the host platform's event that a custom control raises on the client.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class CustomEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(Object source, String eventName, String eventArgs) {
        super(source);
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    /** The key of the control that raised the event. */
    public String getKey() {
        return getSource() instanceof Control ? ((Control) getSource()).getKey() : null;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}

// Stand-in for the host platform's event when an entry grid sets a row's data on the client.
package kd.bos.form.control.events;

import java.util.EventObject;

public class EntryGridSetRowDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public EntryGridSetRowDataEvent(Object source) {
        super(source);
    }
}

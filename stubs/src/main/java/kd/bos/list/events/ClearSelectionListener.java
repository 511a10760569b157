// Stand-in for the host platform's listener of a list's selection being cleared.
package kd.bos.list.events;

import java.util.EventObject;

public interface ClearSelectionListener {
    void clearSelection(EventObject event);
}

// Stand-in for the host platform's listener of entry row clicks.
package kd.bos.form.control.events;

import java.util.EventListener;

public interface RowClickEventListener extends EventListener {
}

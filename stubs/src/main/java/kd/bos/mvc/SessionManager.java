// Stand-in for the host platform's session: the views open in it, by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.host.Host;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open view of the page, or null. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : Host.getView(pageId);
    }
}

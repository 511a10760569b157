// Stand-in for the attendance platform's org helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public class WTCOrgUtils {
    /** The list's default org: the one it was opened with ("org" parameter), else the user's org. */
    public static long getDefaultOrgIdOfList(ListView view) {
        Object org = view.getFormShowParameter().getCustomParam("org");
        return org == null ? RequestContext.get().getOrgId() : Long.parseLong(org.toString());
    }
}

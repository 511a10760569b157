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

    /** The orgs the user holds the permission on for the entity of the app: every org of the store. */
    public static java.util.List<Long> getAllPermOrgs(String entityNum, String appId) {
        java.util.List<Long> orgIds = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject org : kd.bos.host.MemoryStore.query("bos_org",
                java.util.Collections.emptyList(), "id")) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}

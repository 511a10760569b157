// Stand-in for the attendance platform's app context: the project parameters, read from the
// in-memory store's "wtbs_projectparam" rows (number, value).
package kd.wtc.wtbs.common.helper;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

public final class WTCAppContextHelper {
    private WTCAppContextHelper() {
    }

    public static ProjectParams getProjectParams() {
        ProjectParams params = new ProjectParams();
        for (DynamicObject row : MemoryStore.query("wtbs_projectparam", Collections.emptyList(), null)) {
            params.put(row.getString("number"), row.get("value"));
        }
        return params;
    }
}

// Stand-in for the attendance platform's app context: the project parameters, read from the
// in-memory store's "wtbs_projectparam" rows (number, value).
package kd.wtc.wtbs.common.helper;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

public final class WTCAppContextHelper {
    private WTCAppContextHelper() {
    }

    /** The app's instance of a class (a new one: the stand-in has no container of beans). */
    public static Object getBean(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
    }

    public static ProjectParams getProjectParams() {
        ProjectParams params = new ProjectParams();
        for (DynamicObject row : MemoryStore.query("wtbs_projectparam", Collections.emptyList(), null)) {
            params.put(row.getString("number"), row.get("value"));
        }
        return params;
    }
}

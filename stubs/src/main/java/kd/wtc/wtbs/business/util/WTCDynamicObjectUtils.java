// Stand-in for the attendance platform's data object helper.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data the field refers to; 0 when there is none (or no object). */
    public static long getBaseDataId(DynamicObject dy, String key) {
        if (dy == null) {
            return 0L;
        }
        Object v = dy.get(key);
        return v instanceof DynamicObject ? ((DynamicObject) v).getLong("id") : DynamicObject.toLong(v);
    }
}

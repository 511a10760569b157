// Stand-in for the attendance platform's data object helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {
    /** The id of the base data that the property refers to, 0 when empty. */
    public static long getBaseDataId(DynamicObject obj, String property) {
        return obj == null ? 0L : obj.getLong(property + ".id");
    }
}

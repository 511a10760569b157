// Stand-in for the attendance platform's data object helper: the id of a base data field.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data the field refers to, 0 when empty. */
    public static long getBaseDataId(DynamicObject obj, String key) {
        Object value = obj == null ? null : obj.get(key);
        if (value instanceof DynamicObject) {
            return DynamicObject.toLong(((DynamicObject) value).getPkValue());
        }
        return DynamicObject.toLong(value);
    }
}

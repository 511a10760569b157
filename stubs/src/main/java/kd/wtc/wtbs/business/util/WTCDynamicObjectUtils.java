// Stand-in for the attendance platform's dynamic object helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data under the property (a referenced row or a plain id); 0 when none. */
    public static long getBaseDataId(DynamicObject dy, String property) {
        Object value = dy == null ? null : dy.get(property);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}

// Stand-in for the HR platform's helpers of versioned (history) entities.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {
    /** The id of the object that the reference field holds, or 0 when it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject obj, String field) {
        DynamicObject ref = obj.getDynamicObject(field);
        return ref == null ? 0L : ref.getLong("id");
    }
}

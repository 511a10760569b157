// Stand-in for the HR platform's history entity helpers.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {
    /** The id of the object that a reference field of the row holds, or 0 when it holds none. */
    public static long getDynamicObjectFieldId(DynamicObject row, String field) {
        DynamicObject ref = row.getDynamicObject(field);
        return ref == null ? 0L : ref.getLong("id");
    }
}

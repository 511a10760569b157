// Stand-in for the attendance platform's attendance item filters.
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AttItemFilterHelper {
    /** Items whose data type is one of the given ones. */
    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }
}

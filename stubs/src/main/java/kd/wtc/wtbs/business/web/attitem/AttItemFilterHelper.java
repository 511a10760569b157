// Stand-in for the attendance platform's attendance item filters.
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AttItemFilterHelper {
    /** Items whose data type is one of the given ones. */
    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }

    /** Items whose "issave" flag is the given one. */
    public static QFilter issaveQFilter(boolean issave) {
        return new QFilter("issave", "=", issave);
    }
}

// Stand-in for the attendance platform's attendance item filters.
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AttItemFilterHelper {
    /** Items whose data type is one of the given ones. */
    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }

    /** Items that are (or are not) saved as results. */
    public static QFilter issaveQFilter(boolean isSave) {
        return new QFilter("issave", "=", isSave);
    }

    /** Items whose item type is one of the given ones. */
    public static QFilter itemtypeQFilter(String... itemTypes) {
        return new QFilter("itemtype", "in", java.util.Arrays.asList(itemTypes));
    }
}

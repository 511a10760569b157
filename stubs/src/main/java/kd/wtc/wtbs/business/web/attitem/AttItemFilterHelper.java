// Stand-in for the attendance platform's attendance item filters.
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AttItemFilterHelper {
    /** Saved items ("issave"), or unsaved ones. */
    public static QFilter issaveQFilter(boolean saved) {
        return new QFilter("issave", "=", saved);
    }

    /** Items whose item type is one of the given ones. */
    public static QFilter itemtypeQFilter(String... types) {
        return new QFilter("itemtype", "in", java.util.Arrays.asList(types));
    }

    /** Items whose data type is one of the given ones. */
    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }
}

// Stand-in for the attendance platform's item types of an attendance item ("itemtype").
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {
    DETAIL_ITEM("A"),
    DETAIL_SUM_ITEM("B");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}

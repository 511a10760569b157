// Stand-in for the attendance platform's attendance item types (the "itemtype" of wtbd_attitem).
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {
    DETAIL_ITEM("A"),
    DETAIL_SUM_ITEM("B"),
    SUMMARY_ITEM("C");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}

// Stand-in for the attendance platform's item types of an attendance item: the stored code.
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {
    DETAIL_ITEM("1"),
    DETAIL_SUM_ITEM("2"),
    SUMMARY_ITEM("3");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}

// Stand-in for the attendance platform's operations and the permission items that guard them.
package kd.wtc.wtbs.common.enums;

public enum AttOperEnum {
    ATT_SCHEDULE_EDIT("4715a0df000000ac"),
    /** Seeing the advanced settings of a form. */
    HIGH_QUERY("wtc_highquery"),
    /** Changing the advanced settings of a form. */
    HIGH_MODIFY("wtc_highmodify");

    public final String permItemId;

    AttOperEnum(String permItemId) {
        this.permItemId = permItemId;
    }
}

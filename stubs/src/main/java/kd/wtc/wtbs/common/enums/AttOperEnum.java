// Stand-in for the attendance platform's operations and the permission items that guard them.
package kd.wtc.wtbs.common.enums;

public enum AttOperEnum {
    ATT_SCHEDULE_EDIT("4715a0df000000ac");

    public final String permItemId;

    AttOperEnum(String permItemId) {
        this.permItemId = permItemId;
    }
}

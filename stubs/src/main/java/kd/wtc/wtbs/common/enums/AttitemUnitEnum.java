// Stand-in for the attendance platform's units of an attendance item: the stored code and its name.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum AttitemUnitEnum {
    DAY("day", "天"),
    HOUR("hour", "小时"),
    MINUTE("minute", "分钟"),
    TIME("time", "次");

    private final String unit;
    private final String description;

    AttitemUnitEnum(String unit, String description) {
        this.unit = unit;
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, "AttitemUnitEnum_" + ordinal(), "wtc-wtbs-common");
    }

    /** The unit stored under the code, or null when there is none. */
    public static AttitemUnitEnum of(String unit) {
        for (AttitemUnitEnum e : values()) {
            if (e.unit.equals(unit)) {
                return e;
            }
        }
        return null;
    }
}

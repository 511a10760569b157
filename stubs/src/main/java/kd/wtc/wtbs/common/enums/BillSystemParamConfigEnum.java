// Stand-in for the attendance platform's bill types of the system parameters: for each, the switch field,
// and the range and unit fields of how far back its bills may go.
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {
    ABS("abs"), BUSITRIP("busitrip"), OT("ot"), SUPPLE("supple"), SHIFT("shift"), SIGNCARD("signcard"),
    COUNTMSG("countmsg");

    private final String prefix;

    BillSystemParamConfigEnum(String prefix) {
        this.prefix = prefix;
    }

    public String getKey() {
        return prefix + "enable";
    }

    public String getRangeFieldName() {
        return prefix + "range";
    }

    public String getUnitFieldName() {
        return prefix + "unit";
    }

    /** The bill type whose unit field this is, or null. */
    public static BillSystemParamConfigEnum getByUnitFieldName(String fieldName) {
        for (BillSystemParamConfigEnum value : values()) {
            if (value.getUnitFieldName().equals(fieldName)) {
                return value;
            }
        }
        return null;
    }
}

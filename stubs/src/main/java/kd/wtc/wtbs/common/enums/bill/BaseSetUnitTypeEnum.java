// Stand-in for the attendance platform's units of a bill's application period; the attendance period
// is "C" (the unit under which a limit of 0 is allowed).
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {
    PERIOD("C");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

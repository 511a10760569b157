// Stand-in for the attendance platform's special vacation types; lactation is "A".
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {
    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}

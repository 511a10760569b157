// Stand-in for the attendance platform's data types of an attendance item.
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItmeDataTypeEnum {
    DUTATION("1"),
    DATETIME("2");

    public final String typeVal;

    AttItmeDataTypeEnum(String typeVal) {
        this.typeVal = typeVal;
    }
}

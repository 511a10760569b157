// Stand-in for the attendance platform's enable states of base data: "0" disabled, "1" enabled.
package kd.wtc.wtbs.common.enums;

public enum DataEnable {
    DISABLED("0"), ENABLED("1");

    private final String code;

    DataEnable(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

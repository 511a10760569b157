// Stand-in for the attendance platform's data statuses of base data: saved A, submitted B, audited C.
package kd.wtc.wtbs.common.enums;

public enum DataStatus {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

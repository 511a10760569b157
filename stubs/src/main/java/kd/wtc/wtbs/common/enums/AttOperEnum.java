// Stand-in for the attendance platform's operations that permissions name: code, permission item, name.
package kd.wtc.wtbs.common.enums;

public enum AttOperEnum {
    ATT_SCHEDULE_ADD("15", "0=KX5+RHU1BB", "新增"),
    ATT_SCHEDULE_EDIT("16", "4715a0df000000ac", "修改"),
    HIGH_QUERY("47", "wtc_highquery", "高级查询"),
    HIGH_MODIFY("48", "wtc_highmodify", "高级修改");

    public final String code;
    public final String permItemId;
    private final String description;

    AttOperEnum(String code, String permItemId, String description) {
        this.code = code;
        this.permItemId = permItemId;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static AttOperEnum getAttOperEnumByCode(String code) {
        for (AttOperEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

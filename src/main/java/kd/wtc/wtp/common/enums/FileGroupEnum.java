package kd.wtc.wtp.common.enums;

/**
 * 档案分组：考勤档案与假期档案，各自的应用与版本页面
 */
public enum FileGroupEnum {
    ATT("wtam", "wtp_attfilebaseversion"),
    VA("wtabm", "wtp_vafilebaseversion");

    private final String appId;
    private final String versionPageId;

    FileGroupEnum(String appId, String versionPageId) {
        this.appId = appId;
        this.versionPageId = versionPageId;
    }

    public String getVersionPageId() {
        return versionPageId;
    }

    /**
     * The group of the app; a page opened outside both apps belongs to the attendance file group.
     */
    public static FileGroupEnum getEnumByAppId(String appId) {
        for (FileGroupEnum value : values()) {
            if (value.appId.equals(appId)) {
                return value;
            }
        }
        return ATT;
    }
}

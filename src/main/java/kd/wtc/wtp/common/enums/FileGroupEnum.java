package kd.wtc.wtp.common.enums;

/**
 * 档案分组：考勤档案（考勤管理应用）与假勤档案（假勤应用），各自的应用、档案页面与版本页面
 */
public enum FileGroupEnum {
    ATT("wtam", "wtp_attfilebase", "wtp_attfilebaseversion", "考勤档案"),
    VA("wtabm", "wtp_vafilebase", "wtp_vafilebaseversion", "假勤档案");

    private final String appId;
    private final String pageId;
    private final String versionPageId;
    private final String description;

    FileGroupEnum(String appId, String pageId, String versionPageId, String description) {
        this.appId = appId;
        this.pageId = pageId;
        this.versionPageId = versionPageId;
        this.description = description;
    }

    public String getAppId() {
        return appId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getVersionPageId() {
        return versionPageId;
    }

    public String getDescription() {
        return description;
    }

    /** The group of the app; the attendance file group for any other app. */
    public static FileGroupEnum getEnumByAppId(String appId) {
        for (FileGroupEnum value : values()) {
            if (value.appId.equals(appId)) {
                return value;
            }
        }
        return ATT;
    }

    /** The group of a file page; the attendance file group for any other page. */
    public static FileGroupEnum of(String pageId) {
        for (FileGroupEnum value : values()) {
            if (value.pageId.equals(pageId)) {
                return value;
            }
        }
        return ATT;
    }
}

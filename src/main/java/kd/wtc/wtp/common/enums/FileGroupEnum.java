package kd.wtc.wtp.common.enums;

/**
 * 档案分组：考勤档案（考勤管理应用）与假勤档案（假勤应用），各自的应用、档案页面与版本页面
 */
public enum FileGroupEnum {
    ATT(1L, "wtam", "wtp_attfilebase", "wtp_attfilebaseversion", "wtp_attfilebasevertime", "wtp_attfilebasehis", "考勤档案"),
    VA(2L, "wtabm", "wtp_vafilebase", "wtp_vafilebaseversion", "wtp_vafilebasevertime", "wtp_vafilebasehis", "假勤档案");

    private final Long id;
    private final String appId;
    private final String pageId;
    private final String versionPageId;
    private final String timePageId;
    private final String hisPageId;
    private final String description;

    FileGroupEnum(Long id, String appId, String pageId, String versionPageId, String timePageId, String hisPageId,
                  String description) {
        this.id = id;
        this.appId = appId;
        this.pageId = pageId;
        this.versionPageId = versionPageId;
        this.timePageId = timePageId;
        this.hisPageId = hisPageId;
        this.description = description;
    }

    /** The entity type of the group's file info. */
    public Long getId() {
        return id;
    }

    public String getTimePageId() {
        return timePageId;
    }

    public String getHisPageId() {
        return hisPageId;
    }

    /** The group's file page (the page its file permissions are given on). */
    public String getFilePageId() {
        return pageId;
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

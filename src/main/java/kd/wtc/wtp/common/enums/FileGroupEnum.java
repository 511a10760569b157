package kd.wtc.wtp.common.enums;

/**
 * 考勤档案分组：档案页面及其所属应用
 */
public enum FileGroupEnum {
    ATT_FILE("wtp_attfilebase", "wtp"),
    VA_FILE("wtp_vafilebase", "wtp");

    private final String pageId;
    private final String appId;

    FileGroupEnum(String pageId, String appId) {
        this.pageId = pageId;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The group of a page; a page of no group is taken as an attendance file page. */
    public static FileGroupEnum of(String pageId) {
        for (FileGroupEnum value : values()) {
            if (value.pageId.equals(pageId)) {
                return value;
            }
        }
        return ATT_FILE;
    }
}

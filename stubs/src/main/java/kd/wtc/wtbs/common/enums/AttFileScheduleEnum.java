// Stand-in for the attendance platform's list of attendance file schedules: each schedule's field key,
// page (its entity; "<page>_dg" is the same schedule chosen across files), whether it keeps a time
// history (a base schedule) or not (a rule), its name, and the panels that show it on the file.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

public enum AttFileScheduleEnum {
    CARD("card", "wtp_cardschedule", true, "考勤卡号"),
    MODE("mode", "wtp_modeschedule", true, "考勤模式"),
    TZ("timezone", "wtp_tzschedule", true, "时区设置"),
    WS("workschedule", "wtp_wsschedule", true, "排班制度"),
    VP("vaplan", "wtp_vpschedule", false, "休假方案"),
    QT("qtplan", "wtp_qtschedule", false, "定额方案"),
    TP("tpplan", "wtp_tpschedule", false, "出差方案"),
    OTP("otplan", "wtp_otpschedule", false, "加班方案"),
    EX("explan", "wtp_exschedule", false, "异常方案"),
    AD("adplan", "wtp_adschedule", false, "补签方案"),
    FM("fmplan", "wtp_fmschedule", false, "公式方案");

    private static final String DG = "_dg";
    private final String key;
    private final String pageId;
    private final boolean timeHis;
    private final String scheduleName;

    AttFileScheduleEnum(String key, String pageId, boolean timeHis, String scheduleName) {
        this.key = key;
        this.pageId = pageId;
        this.timeHis = timeHis;
        this.scheduleName = scheduleName;
    }

    public String getKey() {
        return key;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    /** The text of the schedule's timeline: its total changes, then its valid records. */
    public MultiLangEnumBridge getTimeLineTips() {
        return new MultiLangEnumBridge(scheduleName + "共变动%1$s次，其中有效记录%2$s条。", "AttFileScheduleEnum_" + ordinal(),
                "wtc-wtbs-common");
    }

    /** The panel that holds the schedule's list on the file. */
    public String getOutFlexKey() {
        return key + "listflexap";
    }

    /** The panel that holds the schedule's cards on the file. */
    public String getCardFlexKey() {
        return key + "cardflexap";
    }

    /** The schedule of a page or of its "_dg" page, or null. */
    public static AttFileScheduleEnum getAttFileScheduleEnumByPageId(String pageId) {
        if (pageId == null) {
            return null;
        }
        String page = pageId.endsWith(DG) ? pageId.substring(0, pageId.length() - DG.length()) : pageId;
        for (AttFileScheduleEnum value : values()) {
            if (value.pageId.equals(page)) {
                return value;
            }
        }
        return null;
    }

    public static AttFileScheduleEnum getAttFileScheduleEnumByKey(String key) {
        for (AttFileScheduleEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public static boolean getIsTimeHisByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value != null && value.timeHis;
    }

    /** The schedule's field key on the page, or null for a page that is no schedule. */
    public static String getScheduleKeyByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value == null ? null : value.key;
    }

    /** The start (or end) date field: bsed and bsled on a base schedule, startdate and enddate on a rule. */
    public static String getDateStrByPageId(boolean start, String pageId) {
        if (getIsTimeHisByPageId(pageId)) {
            return start ? "bsed" : "bsled";
        }
        return start ? "startdate" : "enddate";
    }
}

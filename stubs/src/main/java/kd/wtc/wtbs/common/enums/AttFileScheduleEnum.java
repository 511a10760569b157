// Stand-in for the attendance platform's pages of an attendance file's schedules: each page is the
// entity of one kind of schedule record, kept either as time history (datastatus) or as events
// (busistatus), with its name and the text its timeline shows (total, then valid records).
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

public enum AttFileScheduleEnum {
    CARD("wtp_cardschedule", true, new MultiLangEnumBridge("考勤卡号", "AttFileScheduleEnum_0", "wtc-wtbs-common"),
            new MultiLangEnumBridge("考勤卡号共变动%1$s次，其中有效记录%2$s条。", "AttFileScheduleEnum_1", "wtc-wtbs-common")),
    EX("wtp_exschedule", false, new MultiLangEnumBridge("异常方案", "AttFileScheduleEnum_2", "wtc-wtbs-common"),
            new MultiLangEnumBridge("异常方案共变动%1$s次，其中有效记录%2$s条。", "AttFileScheduleEnum_3", "wtc-wtbs-common"));

    private final String pageId;
    private final boolean timeHis;
    private final MultiLangEnumBridge scheduleName;
    private final MultiLangEnumBridge timeLineTips;

    AttFileScheduleEnum(String pageId, boolean timeHis, MultiLangEnumBridge scheduleName,
                        MultiLangEnumBridge timeLineTips) {
        this.pageId = pageId;
        this.timeHis = timeHis;
        this.scheduleName = scheduleName;
        this.timeLineTips = timeLineTips;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    public String getScheduleName() {
        return scheduleName.loadKDString();
    }

    public MultiLangEnumBridge getTimeLineTips() {
        return timeLineTips;
    }

    public static AttFileScheduleEnum getAttFileScheduleEnumByPageId(String pageId) {
        for (AttFileScheduleEnum value : values()) {
            if (value.pageId.equals(pageId)) {
                return value;
            }
        }
        return null;
    }

    /** True for a page kept as time history; false for event pages and unknown ones. */
    public static boolean getIsTimeHisByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value != null && value.timeHis;
    }
}

package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案停止考勤时需要处理的业务数据：类型编码、名称，以及数据所在实体与其日期字段
 */
public enum FileCheckBusDataEnum {
    OT("OT", "加班单", "FileCheckBusDataEnum_0", "wtom_overtimebill", "startdate", "enddate"),
    BATCH_VA("BATCH_VA", "批量休假单", "FileCheckBusDataEnum_1", "wtabm_vabatchbill", "startdate", "enddate"),
    VA("VA", "休假单", "FileCheckBusDataEnum_2", "wtabm_vabill", "startdate", "enddate"),
    BUS("BUS", "出差单", "FileCheckBusDataEnum_3", "wtss_busitripbill", "startdate", "enddate"),
    SUP("SUP", "补签单", "FileCheckBusDataEnum_4", "wtpm_supsignbill", "signdate", "signdate"),
    SWS("SWS", "调班单", "FileCheckBusDataEnum_5", "wtss_swshiftbill", "shiftdate", "shiftdate"),
    SIGN_CARD("SIGN_CARD", "打卡数据", "FileCheckBusDataEnum_6", "wtpd_signcard", "signdate", "signdate"),
    ATT_PUSH("ATT_PUSH", "考勤结果推送", "FileCheckBusDataEnum_7", "wtp_attpushrecord", "date", "date");

    private final String key;
    private final String description;
    private final String resId;
    private final String entity;
    private final String startField;
    private final String endField;

    FileCheckBusDataEnum(String key, String description, String resId, String entity, String startField,
                         String endField) {
        this.key = key;
        this.description = description;
        this.resId = resId;
        this.entity = entity;
        this.startField = startField;
        this.endField = endField;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resId, "wtc-wtp-common");
    }

    public String getEntity() {
        return entity;
    }

    public String getStartField() {
        return startField;
    }

    public String getEndField() {
        return endField;
    }

    public static FileCheckBusDataEnum getEnumByCode(String code) {
        for (FileCheckBusDataEnum value : values()) {
            if (value.key.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Lists the business data to check before an attendance file is discarded or attendance is
 * stopped. Each value names its entity and the start and end date fields that bound a record;
 * single-day data such as sign dates uses one field twice. Each also carries a description, and
 * only the first two carry a handling text. getDescription and getHandleWay load these through
 * resource ids built from the ordinal, and of and getEnumByCode look a value up by key.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案的业务数据：作废前校验与停止考勤时需要处理的数据，所在实体（以 attfileid 引用档案BOID）、
 * 其日期字段、描述和处理方式
 */
public enum FileCheckBusDataEnum {
    PER_ATT_PERIOD("perattperiod", "wtp_perattperiod", "startdate", "enddate", "个人考勤期间", "作废后一并删除"),
    ATT_RECORD("attrecord", "wtte_attrecordbase", "attdate", "attdate", "考勤记录", "作废后不再参与考勤核算"),
    OT("OT", "wtom_overtimebill", "startdate", "enddate", "加班单", null),
    BATCH_VA("BATCH_VA", "wtabm_vabatchbill", "startdate", "enddate", "批量休假单", null),
    VA("VA", "wtabm_vabill", "startdate", "enddate", "休假单", null),
    BUS("BUS", "wtss_busitripbill", "startdate", "enddate", "出差单", null),
    SUP("SUP", "wtpm_supsignbill", "signdate", "signdate", "补签单", null),
    SWS("SWS", "wtss_swshiftbill", "shiftdate", "shiftdate", "调班单", null),
    SIGN_CARD("SIGN_CARD", "wtpd_signcard", "signdate", "signdate", "打卡数据", null),
    ATT_PUSH("ATT_PUSH", "wtp_attpushrecord", "date", "date", "考勤结果推送", null);

    private final String key;
    private final String entityNumber;
    private final String startField;
    private final String endField;
    private final String description;
    private final String handleWay;

    FileCheckBusDataEnum(String key, String entityNumber, String startField, String endField, String description,
                         String handleWay) {
        this.key = key;
        this.entityNumber = entityNumber;
        this.startField = startField;
        this.endField = endField;
        this.description = description;
        this.handleWay = handleWay;
    }

    public String getKey() {
        return key;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getStartField() {
        return startField;
    }

    public String getEndField() {
        return endField;
    }

    public String getDescription() {
        // The resource id comes from the ordinal; for example, ATT_RECORD gives
        // FileCheckBusDataEnum_1. Reordering or inserting values therefore changes which
        // translation each value receives.
        return ResManager.loadKDString(description, "FileCheckBusDataEnum_" + ordinal(), "wtc-wtp-common");
    }

    /**
     * How discarding the file treats the data; bills are handled in their own forms first.
     */
    public String getHandleWay() {
        // Every value from OT on has a null handling text and falls back to one shared text under
        // FileCheckBusDataEnum_h. PER_ATT_PERIOD instead uses FileCheckBusDataEnum_h0.
        return handleWay == null ? ResManager.loadKDString("作废前请先处理单据", "FileCheckBusDataEnum_h", "wtc-wtp-common")
                : ResManager.loadKDString(handleWay, "FileCheckBusDataEnum_h" + ordinal(), "wtc-wtp-common");
    }

    /**
     * Keys match case-sensitively, and a null or unknown key gives null.
     */
    public static FileCheckBusDataEnum of(String key) {
        for (FileCheckBusDataEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public static FileCheckBusDataEnum getEnumByCode(String code) {
        return of(code);
    }
}

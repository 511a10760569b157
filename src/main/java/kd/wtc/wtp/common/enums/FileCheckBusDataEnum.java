package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案作废前校验的业务数据：业务数据所在实体（以 attfileid 引用档案BOID）、描述和处理方式
 */
public enum FileCheckBusDataEnum {
    PER_ATT_PERIOD("perattperiod", "wtp_perattperiod"),
    ATT_RECORD("attrecord", "wtte_attrecordbase");

    private final String key;
    private final String entityNumber;

    FileCheckBusDataEnum(String key, String entityNumber) {
        this.key = key;
        this.entityNumber = entityNumber;
    }

    public String getKey() {
        return key;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getDescription() {
        return this == PER_ATT_PERIOD
                ? ResManager.loadKDString("个人考勤期间", "FileCheckBusDataEnum_0", "wtc-wtp-common")
                : ResManager.loadKDString("考勤记录", "FileCheckBusDataEnum_1", "wtc-wtp-common");
    }

    public String getHandleWay() {
        return this == PER_ATT_PERIOD
                ? ResManager.loadKDString("作废后一并删除", "FileCheckBusDataEnum_2", "wtc-wtp-common")
                : ResManager.loadKDString("作废后不再参与考勤核算", "FileCheckBusDataEnum_3", "wtc-wtp-common");
    }

    public static FileCheckBusDataEnum of(String key) {
        for (FileCheckBusDataEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Pairs each quota-rule attendance item field key with a localized display name, grouped by
 * carry-over, overdraft, usage and generation rules. getEnumDesc is the only lookup.
 */
package kd.wtc.wtp.enums.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额规则中考勤项目字段及其展示名称
 */
public enum QTAttItemDescEnum {
    // 结转规则
    PAST_DURATION("pastduration", "过期时长", "QTAttItemDescEnum_0"),
    /**
     * PAST_DURATION and CD_PAST_DURATION show the same text, but they keep separate keys and
     * resource ids, so each can be translated on its own.
     */
    CD_DURATION("cdduration", "结转时长", "QTAttItemDescEnum_1"),
    CD_PAST_DURATION("cdpastduration", "过期时长", "QTAttItemDescEnum_2"),
    DEPART_DURATION("departduration", "离职时长", "QTAttItemDescEnum_3"),
    SLMENT_ATTITEM("slmentattitem", "跨考勤管理组织结算时长", "QTAttItemDescEnum_4"),
    // 透支规则
    RAW_OD_VALUE("rawodvalue", "定额标准透支时长", "QTAttItemDescEnum_5"),
    OD_VALUE("odvalue", "定额透支时长", "QTAttItemDescEnum_6"),
    CAN_OD_VALUE("canodvalue", "定额可透支时长", "QTAttItemDescEnum_7"),
    // 使用规则
    USE_DURATION("useduration", "定额使用时长", "QTAttItemDescEnum_8"),
    FREEZE("freeze", "定额冻结时长", "QTAttItemDescEnum_9"),
    // 生成规则
    RESULT_ATTITEM("resultattitem", "定额生成时长", "QTAttItemDescEnum_10"),
    ENJOY_ATTITEM("enjoyattitem", "定额享有时长", "QTAttItemDescEnum_11"),
    USABLE_ATTITEM("usableattitem", "定额可用时长", "QTAttItemDescEnum_12"),
    MAX_ATTITEM("maxattitem", "定额最大使用时长", "QTAttItemDescEnum_13");

    private final String key;
    private final String desc;
    private final String resId;

    QTAttItemDescEnum(String key, String desc, String resId) {
        this.key = key;
        this.desc = desc;
        this.resId = resId;
    }

    /**
     * The display name of the field key, or the key itself when it is not listed.
     */
    public static String getEnumDesc(String key) {
        // This is a linear scan over all constants. A null key matches none of them, because
        // value.key.equals(null) is false, so null is returned.
        for (QTAttItemDescEnum value : values()) {
            if (value.key.equals(key)) {
                // The name is loaded from the formplugin bundle on every call and is not cached.
                return ResManager.loadKDString(value.desc, value.resId, "wtc-wtp-formplugin");
            }
        }
        // Falling back to the key keeps callers from receiving null. For example, "abc" returns
        // "abc".
        return key;
    }
}

/*
 * Prompt texts for the attendance configuration form. Each constant pairs a default Chinese text
 * with a resource id, and load() fetches that text from the wtc-wtp-common bundle through
 * ResManager.
 */
package kd.wtc.wtp.common.attend;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤配置表单的提示文本
 */
public enum AttConfigRes {
    AT_LEAST_ONE_PLUS("至少一个参与加法计算。", "AttConfigRes_0"),
    COND_EMPTY("增加条件时，条件不能为空。", "AttConfigRes_1"),
    ATTITEM_EMPTY("请先选择“出勤项目”。", "AttConfigRes_2"),
    /** %s: the item names that conditions still use. */
    PLEASE_DEL_COND("请先删除条件中的出勤项目：%s。", "AttConfigRes_3"),
    ATTCUSTIME("分录", "AttConfigRes_4"),
    COND("条件", "AttConfigRes_5"),
    /** %s: what to delete first. */
    PLEASE_DEL("请先删除%s。", "AttConfigRes_6"),
    IDEOGRAPHIC_COMMA("、", "AttConfigRes_7");

    private final String text;
    private final String resourceId;

    AttConfigRes(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    /**
     * No format arguments are passed here, so the %s in PLEASE_DEL_COND and PLEASE_DEL must be
     * filled in after loading.
     */
    public String load() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtp-common");
    }
}

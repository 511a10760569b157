/*
 * Names the duration-based variables of quota generation conditions by code. getRetDesc looks up a
 * code and loads its localized name from the wtc-wtp-common bundle.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 额度生成条件中按时长计的变量：司龄、工龄、年龄
 */
public enum QtVarDateEnum {
    COMPANY_AGE("companyage", "司龄", "QtVarDateEnum_0"),
    WORK_AGE("workage", "工龄", "QtVarDateEnum_1"),
    AGE("age", "年龄", "QtVarDateEnum_2");

    private final String code;
    private final String desc;
    private final String resId;

    QtVarDateEnum(String code, String desc, String resId) {
        this.code = code;
        this.desc = desc;
        this.resId = resId;
    }

    /**
     * The variable's display name, or the code itself when it is not listed.
     */
    public static String getRetDesc(String code) {
        for (QtVarDateEnum value : values()) {
            // Codes are compared exactly, so "CompanyAge" or null falls through and is returned as
            // given.
            if (value.code.equals(code)) {
                return ResManager.loadKDString(value.desc, value.resId, "wtc-wtp-common");
            }
        }
        return code;
    }
}

package kd.wtc.wtp.constants.quota;

/**
 * 资质的常量
 */
public interface QTQualificationConstants {

    /**
     * 一条资质信息的字段：判定类型、考勤项目或变量条件、关系、值、限制方式及限制值，以及由它们生成的
     * 判定条件和结果描述
     */
    String[] ENTRYFIELDS = {"qualitytype", "condattitem", "varcondition", "condrel", "condvalue", "limitmethodm",
        "limitquatitym", "limitprecentgm", "rulecondition", "resultm"};
}

// Stand-in for the attendance platform's plans of an attendance file that are no schedules: the file's
// fields (signs) of its attendance plan, attendance period and accounting plan.
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {
    ATTEND_PLAN("attendplan"),
    ATT_PERIOD("attperiod"),
    ACCOUNT_PLAN("accountplan");

    private final String sign;

    AttFilePlanEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}

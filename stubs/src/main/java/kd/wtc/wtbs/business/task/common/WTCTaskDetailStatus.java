// Stand-in for the attendance platform's statuses of one detail (one file) of a distributed task.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    NOT_ACCOUNT("0"), ACCOUNTING("1"), SUCCESS("2"), FAIL("3");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }
}

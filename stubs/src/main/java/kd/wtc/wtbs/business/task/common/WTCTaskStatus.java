// Stand-in for the attendance platform's statuses of a distributed task.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    RUNNING("1"), ALL_FINISHED("2"), TERMINATED("3");

    private final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

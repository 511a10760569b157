// Stand-in for the HR platform's data statuses of a history version (only the one that is called).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    /** A version replaced by its revision. */
    REVISED("-4");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}

// Stand-in for the attendance base data's preset overtime compensation modes (ids of preset rows).
package kd.wtc.wtbd.common.enums.ot;

public enum OtCompentEnum {
    /** No compensation. */
    EMPTY(1030L);

    private final Long pkId;

    OtCompentEnum(Long pkId) {
        this.pkId = pkId;
    }

    public Long getPkId() {
        return pkId;
    }
}

// Stand-in for the attendance platform's preset supplement reasons (ids of wtbd_supplereason), each with
// the attendance item that counts its supplements and the one that counts those above the limit.
package kd.wtc.wtbs.wtp.enums.supple;

public enum SuppleReasonEnum {
    FORGET(1010L, 1030L, 1040L),
    OUTSIDE(1020L, 1050L, 1060L);

    private final long id;
    private final Long attitem;
    private final Long aboveAttItem;

    SuppleReasonEnum(long id, Long attitem, Long aboveAttItem) {
        this.id = id;
        this.attitem = attitem;
        this.aboveAttItem = aboveAttItem;
    }

    /** The preset reason of that id, or null. */
    public static SuppleReasonEnum of(long id) {
        for (SuppleReasonEnum reason : values()) {
            if (reason.id == id) {
                return reason;
            }
        }
        return null;
    }

    public Long getAttitem() {
        return attitem;
    }

    public Long getAboveAttItem() {
        return aboveAttItem;
    }
}

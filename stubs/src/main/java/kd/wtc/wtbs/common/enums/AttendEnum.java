// Stand-in for the attendance platform's attendance tags of a file (atttag): their ids.
package kd.wtc.wtbs.common.enums;

public enum AttendEnum {
    NORMAL(1010L),
    STOP(1020L),
    LEAVE(1030L);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

// Stand-in for the attendance platform's preset attendance items of the supplement count limit: the item
// that counts supplements within the limit and the one that counts those above it (ids of wtbd_attitem).
package kd.wtc.wtbs.wtp.enums.supple;

public enum CountLimitAttItemEnum {
    RC_1010_S(1010L),
    RC_1020_S(1020L);

    private final Long id;

    CountLimitAttItemEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

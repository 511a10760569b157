// Stand-in for the attendance platform's preset data of calculation elements: the preset category.
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataCalElement {
    /** The preset category of calculation elements (its children are detail elements). */
    public static final Long CATEGORY_AE = 1010L;

    private PreDataCalElement() {
    }
}

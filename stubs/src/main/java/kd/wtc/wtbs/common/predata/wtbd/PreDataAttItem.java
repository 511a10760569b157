// Stand-in for the attendance platform's preset attendance items: the ids of the preset items (trip items
// BT from 41010, leave items LE from 51010).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttItem {
    /** The preset item of original actual attendance time (原始实际出勤时长). */
    public static final Long PD_AT_1020 = 1020L;
    /** The preset item of actual attendance time (实际出勤时长). */
    public static final Long PD_AT_1040 = 1040L;
    public static final Long PD_BT_1010_S = 41010L;
    public static final Long PD_BT_1020_S = 41020L;
    public static final Long PD_BT_1030_S = 41030L;
    public static final Long PD_BT_1040_S = 41040L;
    public static final Long PD_LE_1010_S = 51010L;
    public static final Long PD_LE_1020_S = 51020L;
    public static final Long PD_LE_1030_S = 51030L;
    public static final Long PD_LE_1040_S = 51040L;
    public static final Long PD_LE_1050_S = 51050L;
    public static final Long PD_LE_1060_S = 51060L;
    public static final Long PD_LE_1070_S = 51070L;
    public static final Long PD_LE_1080_S = 51080L;
    public static final Long PD_LE_1170_S = 51170L;
    public static final Long PD_LE_1180_S = 51180L;
    public static final Long PD_LE_1190_S = 51190L;
    public static final Long PD_LE_1200_S = 51200L;
    public static final Long PD_LE_1210_S = 51210L;
    public static final Long PD_LE_1220_S = 51220L;
    public static final Long PD_LE_1230_S = 51230L;
    public static final Long PD_LE_1240_S = 51240L;
    public static final Long PD_LE_1250_S = 51250L;
    public static final Long PD_LE_1270_S = 51270L;
    public static final Long PD_LE_1280_S = 51280L;
    public static final Long PD_LE_1290_S = 51290L;
    public static final Long PD_LE_1300_S = 51300L;
    public static final Long PD_LE_1310_S = 51310L;
    public static final Long PD_LE_1320_S = 51320L;
    public static final Long PD_LE_1330_S = 51330L;
    public static final Long PD_LE_1340_S = 51340L;
    public static final Long PD_LE_1350_S = 51350L;
    public static final Long PD_LE_1360_S = 51360L;
}

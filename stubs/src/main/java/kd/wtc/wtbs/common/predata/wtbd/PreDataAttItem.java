// Stand-in for the attendance platform's preset attendance items: the id of each preset row (trip items
// BT from 41010, leave items LE from 51010).
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataAttItem {
    Long PD_BT_1010_S = 41010L;
    Long PD_BT_1020_S = 41020L;
    Long PD_BT_1030_S = 41030L;
    Long PD_BT_1040_S = 41040L;
    Long PD_LE_1010_S = 51010L;
    Long PD_LE_1020_S = 51020L;
    Long PD_LE_1030_S = 51030L;
    Long PD_LE_1040_S = 51040L;
    Long PD_LE_1050_S = 51050L;
    Long PD_LE_1060_S = 51060L;
    Long PD_LE_1070_S = 51070L;
    Long PD_LE_1080_S = 51080L;
    Long PD_LE_1170_S = 51170L;
    Long PD_LE_1180_S = 51180L;
    Long PD_LE_1190_S = 51190L;
    Long PD_LE_1200_S = 51200L;
    Long PD_LE_1210_S = 51210L;
    Long PD_LE_1220_S = 51220L;
    Long PD_LE_1230_S = 51230L;
    Long PD_LE_1240_S = 51240L;
    Long PD_LE_1250_S = 51250L;
    Long PD_LE_1270_S = 51270L;
    Long PD_LE_1280_S = 51280L;
    Long PD_LE_1290_S = 51290L;
    Long PD_LE_1300_S = 51300L;
    Long PD_LE_1310_S = 51310L;
    Long PD_LE_1320_S = 51320L;
    Long PD_LE_1330_S = 51330L;
    Long PD_LE_1340_S = 51340L;
    Long PD_LE_1350_S = 51350L;
    Long PD_LE_1360_S = 51360L;
}

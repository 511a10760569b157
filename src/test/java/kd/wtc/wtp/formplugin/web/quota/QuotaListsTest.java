/*
 * Opens each quota list on the seeded data and checks the order-by string that its list plug-in
 * sets. Newest records come first, by creation time and then modification time, and the use-config
 * list also orders by number.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The quota lists, each ordered by its plug-in.
 */
public class QuotaListsTest {

    /**
     * Compared as an exact string, so the field order and the lack of spaces after commas both
     * matter.
     */
    private static final String NEWEST = "createtime desc,modifytime desc";

    @Before
    public void setUp() {
        HostTestSupport.seedQuota();
    }

    private static String order(String billFormId) {
        return HostTestSupport.openList(billFormId).getOrderBy();
    }

    @Test
    public void ruleList() {
        assertEquals(NEWEST, order("wtp_qtrule"));
    }

    @Test
    public void inConversionList() {
        assertEquals(NEWEST, order("wtp_qtinconversion"));
    }

    @Test
    public void overdrawList() {
        assertEquals(NEWEST, order("wtp_qtoverdraw"));
    }

    @Test
    public void schemeList() {
        assertEquals(NEWEST, order("wtp_qtscheme"));
    }

    @Test
    public void turnoverConvertList() {
        assertEquals(NEWEST, order("wtp_qtturnoverconvert"));
    }

    @Test
    public void useConfigListAlsoOrdersByNumber() {
        assertEquals(NEWEST + ",number", order("wtp_qtuseconfig"));
    }
}

/*
 * Seeds the shared quota data, opens the generation config list, and checks its sort order and
 * that 803 comes first and 801 third.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTGenConfigListTest {

    @Test
    public void listsNewestFirstThenLatestModified() {
        QuotaTestData.seed();
        ListView list = HostTestSupport.openList("wtp_qtgenconfig");
        assertEquals("createtime desc,modifytime desc", list.getOrderBy());
        assertEquals(803L, list.getRows().get(0).getLong("id"));
        assertEquals(801L, list.getRows().get(2).getLong("id"));
    }
}

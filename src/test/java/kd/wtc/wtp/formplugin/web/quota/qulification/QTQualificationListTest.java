/*
 * Opens the qualification list over seeded quota data and checks that it sorts by creation time,
 * then modification time, both descending, so record 702 comes first.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTQualificationListTest {

    @Test
    public void listsNewestFirst() {
        QuotaTestData.seed();
        ListView list = HostTestSupport.openList("wtp_qtqualification");
        assertEquals("createtime desc,modifytime desc", list.getOrderBy());
        assertEquals(702L, list.getRows().get(0).getLong("id"));
    }
}

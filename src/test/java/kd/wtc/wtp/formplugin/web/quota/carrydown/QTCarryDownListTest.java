/*
 * Seeds three carry-down records into the host's in-memory store, opens their list and checks that
 * it sorts by creation time descending and then by modification time descending.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class QTCarryDownListTest {

    @Test
    public void listsNewestFirstThenLatestModified() {
        // Records 2 and 3 share a creation time, so only modifytime orders them: 3 (April) comes
        // before 2 (March). Record 1, created in January, comes last.
        HostTestSupport.seed("{\"wtp_qtcarrydown\": ["
                + "{\"id\": 1, \"createtime\": \"2024-01-01\", \"modifytime\": \"2024-01-05\"},"
                + "{\"id\": 2, \"createtime\": \"2024-03-01\", \"modifytime\": \"2024-03-01\"},"
                + "{\"id\": 3, \"createtime\": \"2024-03-01\", \"modifytime\": \"2024-04-01\"}]}");
        ListView list = HostTestSupport.openList("wtp_qtcarrydown");
        assertEquals("createtime desc,modifytime desc", list.getOrderBy());
        assertEquals(3L, list.getRows().get(0).getLong("id"));
        assertEquals(2L, list.getRows().get(1).getLong("id"));
        assertEquals(1L, list.getRows().get(2).getLong("id"));
    }
}

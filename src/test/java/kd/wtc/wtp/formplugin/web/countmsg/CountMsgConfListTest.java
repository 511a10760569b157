/*
 * Checks the wtp_countmsgconf list: it is ordered by createtime and then modifytime, both
 * descending. A long message content is cut to 200 characters plus "..." (203 in all), while a
 * short one, like row 0's, is shown exactly as stored in wtp_countmsg.
 */
package kd.wtc.wtp.formplugin.web.countmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The count message settings list, newest first, long message texts shortened.
 */
public class CountMsgConfListTest {

    @Test
    public void newestFirstAndLongTextsShortened() {
        HostTestSupport.seedFile("seed-incdec.json");
        ListView list = HostTestSupport.openList("wtp_countmsgconf");
        assertEquals("createtime desc,modifytime desc", list.getOrderBy());
        List<DynamicObject> rows = list.getRows();
        assertEquals(652L, rows.get(0).getLong("id"));
        String shortened = rows.get(1).getString("msg.content");
        assertEquals(203, shortened.length());
        assertTrue(shortened.endsWith("..."));
        assertEquals(MemoryStore.load("wtp_countmsg", 601L).getString("content"), rows.get(0).getString("msg.content"));
    }
}

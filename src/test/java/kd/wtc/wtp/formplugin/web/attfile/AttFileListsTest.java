/*
 * Tests several read-only attendance file lists against the shared seed. The history list rebuilds
 * a searched date range into an overlap filter. The query and settlement lists show only the ids
 * passed to them. The two schedule lists place a prompt on their page. Each test opens a list
 * through the support helper and reads its rows, filters or the host log.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F3;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.openList;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;

/**
 * F1 and F3 are seeded file ids taken from the shared support class.
 */
public class AttFileListsTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    /**
     * Returns the primary keys in row order.
     */
    private static List<Object> ids(ListView list) {
        return Arrays.asList(list.getRows().stream().map(r -> r.getPkValue()).toArray());
    }

    @Test
    public void historyListKeepsVersionsWhoseSpanMeetsTheSearchedRange() {
        ListView list = openList("wtp_attfilemodelhis", params(), false);
        // A searched bsed range is rebuilt as an overlap test. The start must fall before the day
        // after the range end, and bsled must be on or after the range start. So the end bound
        // moves up one day and becomes exclusive.
        list.search(Collections.singletonMap("bsed", Arrays.asList("2023-07-01", "2023-09-30")));
        assertEquals("[bsed < '2023-10-01 00:00:00' AND bsled >= '2023-07-01 00:00:00']", list.getFilters().toString());
        assertEquals(Arrays.asList(1000000000011L, 1000000000013L), ids(list));
        Map<String, Object> both = new HashMap<>();
        both.put("bsed", Arrays.asList("2023-07-01", "2023-09-30"));
        both.put("bsled", Arrays.asList("2023-07-01", "2023-09-30"));
        // Also searching bsled over the same range leaves the same rows.
        list.search(both);
        assertEquals(Arrays.asList(1000000000011L, 1000000000013L), ids(list));
    }

    @Test
    public void aSingleSearchedDayIsNotRebuilt() {
        ListView list = openList("wtp_attfilemodelhis", params(), false);
        // A single date, not a two-element range, is kept as it is, and only version 11 matches.
        list.search(Collections.singletonMap("bsed", kd.bos.host.MemoryStore.parseDate("2023-01-01")));
        assertEquals(Arrays.asList(1000000000011L), ids(list));
    }

    @Test
    public void queryListsShowOnlyTheIdsPassedAndSettleListNothingWithoutThem() {
        JSONArray ids = new JSONArray(Arrays.asList(F1, F3));
        // The query list and the settlement list both show exactly the passed ids, in the order
        // given.
        assertEquals(Arrays.asList(F1, F3), ids(openList("wtp_attfileinfoquery", params("ids", ids), false)));
        assertEquals(Arrays.asList(F1, F3), ids(openList("wtp_settleattfileinfo", params("ids", ids), false)));
        // The settlement list shows nothing when ids is either empty or absent.
        ListView none = openList("wtp_settleattfileinfo", params("ids", new JSONArray()), false);
        assertTrue(none.getRows().isEmpty());
        assertTrue(openList("wtp_settleattfileinfo", params(), false).getRows().isEmpty());
    }

    @Test
    public void scheduleListsPutTheirPagesPrompts() {
        // Drains first, so the log holds only the two lists' prompt lines.
        Host.drain();
        openList("wtp_attfiletimesche", params(), false);
        openList("wtp_attfilenontimesche", params(), false);
        String log = Host.drain().toString();
        assertTrue(log.contains("[bos_list] tips advconap = text: 时间点调动按生效日期记录档案的变化。"));
        assertTrue(log.contains("[bos_list] tips advconap = text: 非时序排班按业务状态记录，不分版本。"));
    }
}

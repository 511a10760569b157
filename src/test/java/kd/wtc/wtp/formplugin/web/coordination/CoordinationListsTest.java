/*
 * Tests three list views: the subscriber filter on wtp_coordinationconf, deletion on
 * wtp_coordinationlog, and the execute and discard operations on wtp_coordinationtask. Refreshes
 * are detected in the host's drained log lines.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The coordination configuration, log and task lists. */
public class CoordinationListsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-coordination.json");
    }

    @Test
    public void subscriberFilterLeavesOutResignAndAttachedInfo() {
        // The filter is checked as text: it must name wtp_confirmentry and must not name
        // wtp_resign or wtp_personattacheinfomdf.
        String filter = HostTestSupport.openList("wtp_coordinationconf").filterF7("msgsubscriber.name").toString();
        assertTrue(filter.contains("wtp_confirmentry"));
        assertTrue(!filter.contains("wtp_resign") && !filter.contains("wtp_personattacheinfomdf"));
    }

    @Test
    public void logRowsAreDeleted() {
        ListView list = HostTestSupport.openList("wtp_coordinationlog");
        list.select(Collections.singletonList(801L));
        list.invokeOperation("delete");
        assertEquals(0, list.getRows().size());
    }

    @Test
    public void executeWithATipRefreshesOnlyAfterTheConfirm() {
        ListView list = HostTestSupport.openList("wtp_coordinationtask");
        list.select(Collections.singletonList(901L));
        OperateOption option = OperateOption.create();
        // With rollbackFileOnly set, execute shows its text in a confirm instead of refreshing at
        // once.
        option.setVariableValue("rollbackFileOnly", "只回滚了考勤档案。");
        // Draining first keeps earlier host log lines out of the checks below.
        Host.drain();
        list.invokeOperation("execute", option);
        assertTrue(Host.drain().stream().noneMatch(line -> line.contains("operation refresh")));
        // The refresh is logged only after the confirm is answered OK.
        list.answerConfirm(MessageBoxResult.OK);
        assertTrue(Host.drain().stream().anyMatch(line -> line.contains("operation refresh")));
        // discard refreshes without a confirm.
        list.invokeOperation("discard");
        assertTrue(Host.drain().stream().anyMatch(line -> line.contains("operation refresh")));
    }
}

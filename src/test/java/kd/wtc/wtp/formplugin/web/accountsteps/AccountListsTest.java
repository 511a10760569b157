/*
 * Checks the list forms of the account-steps area over the account-steps seed data. It covers
 * which step rows the wtp_accountsteps list shows and when copying a step is refused. It also
 * covers which stage types wtp_accountstagetype lists and how wtp_accountplan orders its rows.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AccountListsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-accountsteps.json");
    }

    /**
     * Collects the primary keys of the list rows in display order, so equality checks on the
     * result also check the order.
     */
    private static List<Object> ids(ListView list) {
        return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void stepListHidesElasticStepsUntilTheFeatureIsOpen() {
        assertFalse(ids(HostTestSupport.openList("wtp_accountsteps")).contains(1510L));
        // Seeding an elasticity_grayscale project parameter set to true makes step 1510 appear on
        // a freshly opened list.
        MemoryStore.seed(JSON.parseObject("{\"wtbs_projectparam\": [{\"number\": \"elasticity_grayscale\", \"value\": true}]}"));
        assertTrue(ids(HostTestSupport.openList("wtp_accountsteps")).contains(1510L));
    }

    @Test
    public void presetStepIsNotCopied() {
        ListView list = HostTestSupport.openList("wtp_accountsteps");
        // Copying step 101 is refused with the preset-step message. Step 103 copies into a new
        // form with id 0 that carries the source name.
        list.select(Collections.singletonList(101L));
        assertFalse(list.invokeOperation("copy").isSuccess());
        assertEquals("系统预置核算步骤不支持复制。", list.getNotifications().get(0));
        list.select(Collections.singletonList(103L));
        assertTrue(list.invokeOperation("copy").isSuccess());
        FormView copy = list.getLastChild();
        assertEquals("时间对处理", copy.getModel().getValue("name"));
        assertEquals(0L, copy.getModel().getDataEntity().getLong("id"));
    }

    @Test
    public void stageTypeListHidesTheQuotaStage() {
        // Only 1070 and 2001 are listed, in that order.
        assertEquals(Arrays.asList(1070L, 2001L), ids(HostTestSupport.openList("wtp_accountstagetype")));
    }

    @Test
    public void planListShowsNewestFirstThenNumber() {
        HostTestSupport.seed("{\"wtp_accountplan\": [{\"id\": 1, \"number\": \"P2\", \"createtime\": \"2024-03-01\"},"
                + "{\"id\": 2, \"number\": \"P1\", \"createtime\": \"2024-03-01\"},"
                + "{\"id\": 3, \"number\": \"P0\", \"createtime\": \"2024-01-01\"}]}");
        // Rows 1 and 2 share the newer create time and sort by number, P1 before P2, so 2 comes
        // first. Row 3 is older, so it comes last even though its number is lowest.
        assertEquals(Arrays.asList(2L, 1L, 3L), ids(HostTestSupport.openList("wtp_accountplan")));
    }
}

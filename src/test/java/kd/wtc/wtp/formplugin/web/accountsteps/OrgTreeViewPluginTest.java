/*
 * Tests the wtp_orgtreeview step picker that the account plan opens for adding or editing a phase.
 * Each test opens stored plan 900 with an effective date set, sends addphase or editphase to the
 * plan's custom control, and works on the dialog that appears as the plan's last child. Picks are
 * made by selecting rows and clicking btnok. A valid pick closes the dialog and sends the phase
 * back to the plan, which the tests read through AccountPlanEditTest's helpers. An invalid pick
 * leaves the dialog open with a notification.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.StepVo;

public class OrgTreeViewPluginTest {

    private FormView plan;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-accountsteps.json");
        plan = HostTestSupport.openForm("wtp_accountplan", OperationStatus.EDIT, 900L);
        plan.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
    }

    /**
     * Asks for a new phase at position 1. It tells the dialog that step 101 and phase 1070, with
     * its name, are already used elsewhere in the plan.
     */
    private ListView addPhase() {
        plan.customEvent("customcontrolap", "addphase", "{\"position\": 1, \"othersteps\": [\"101\"],"
                + " \"otherPhaseList\": [{\"phase\": \"核算阶段\", \"phaseId\": \"1070\"}]}");
        return (ListView) plan.getLastChild();
    }

    /**
     * Reads ids from either returned StepVo rows or DynamicObject rows, so one helper checks both
     * dialog rows and returned steps.
     */
    private static List<Long> ids(List<?> rows) {
        return rows.stream().map(r -> r instanceof StepVo ? ((StepVo) r).getIdLong() : ((DynamicObject) r).getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * Calling it with no ids confirms with nothing selected.
     */
    private static void pick(ListView dialog, Long... ids) {
        dialog.select(Arrays.asList((Object[]) ids));
        dialog.click("btnok");
    }

    @Test
    public void newPhaseOffersValidStepsAndReturnsThePickedOnes() {
        ListView dialog = addPhase();
        assertEquals("wtp_orgtreeview", dialog.getFormShowParameter().getFormId());
        // All five seeded steps are listed, including 101, which the plan already uses, and both
        // phase types are offered.
        assertEquals(Arrays.asList(101L, 102L, 103L, 104L, 1510L), ids(dialog.getRows()));
        assertEquals(Arrays.asList(1070L, 2001L), ids(dialog.openF7("phasetype", 0)));
        dialog.selectF7(Arrays.asList(2001L));
        dialog.getModel().setValue("phasename", "汇总阶段");
        // Picking 103 and 104 closes the dialog and sends an addphase event for position 1. The
        // phase carries the chosen type and name, both steps in pick order, and a noReturnHandler
        // of 1 on the first step.
        pick(dialog, 103L, 104L);

        assertTrue(dialog.isClosed());
        PhaseVo phase = AccountPlanEditTest.phases(plan).get(0);
        assertEquals("addphase", AccountPlanEditTest.lastData(plan).get("event"));
        assertEquals(1, AccountPlanEditTest.lastData(plan).get("position"));
        assertEquals("汇总阶段", phase.getPhase());
        assertEquals(2001L, phase.getPhaseIdLong().longValue());
        assertEquals(Arrays.asList(103L, 104L), ids(phase.getSteps()));
        assertEquals("1", phase.getSteps().get(0).getNoReturnHandler());
    }

    @Test
    public void phaseIsCheckedBeforeItIsReturned() {
        // Four refusals in order: a missing name, a name already used by another phase, no rows
        // picked, and 104 placed ahead of 103 on result type. The dialog stays open throughout.
        ListView dialog = addPhase();
        pick(dialog, 103L);
        dialog.getModel().setValue("phasename", "核算阶段");
        pick(dialog, 103L);
        dialog.getModel().setValue("phasename", "汇总阶段");
        pick(dialog);
        pick(dialog, 104L, 103L);
        assertEquals(Arrays.asList("阶段名称不能为空。", "阶段与方案中其他阶段名称重复，请调整后重试。", "至少选择一条数据。",
                "汇总阶段中时间对处理结果类型为时间对，不能位于结果类型为项目值的步骤公式计算之后。"), dialog.getNotifications());
        assertFalse(dialog.isClosed());
    }

    @Test
    public void editedPhaseKeepsItsStepsSettingsAndItsUndeletableSteps() {
        // Phase 1070 at position 0 holds step 101, which is not deletable or movable and has
        // handler 2, and step 102, which is deletable. The dialog preselects both steps.
        plan.customEvent("customcontrolap", "editphase", "{\"position\": 0, \"phase\": \"核算阶段\","
                + " \"phaseNameLang\": \"核算阶段\", \"phaseId\": \"1070\", \"del\": false, \"edit\": false,"
                + " \"phaseResultDeal\": \"2\", \"othersteps\": [], \"steps\": [{\"id\": \"101\", \"del\": false,"
                + " \"move\": false, \"noReturnHandler\": \"2\"}, {\"id\": \"102\", \"del\": true}]}");
        ListView dialog = (ListView) plan.getLastChild();
        assertEquals(Arrays.asList(101L, 102L), Arrays.asList(dialog.getSelectedRows().getPrimaryKeyValues()));
        assertEquals(1070L, dialog.getModel().getDataEntity().getLong("phasetype.id"));
        // Dropping 101 from the pick is refused because it is not deletable. Picking 101 with 104
        // succeeds and keeps the phase's result-deal 2, its edit flag, and 101's flags and
        // handler, while the new step 104 comes back deletable.
        pick(dialog, 102L);
        assertEquals("步骤: 取卡,不可删除", dialog.getNotifications().get(0));

        pick(dialog, 101L, 104L);
        PhaseVo phase = AccountPlanEditTest.phases(plan).get(0);
        assertEquals("2", phase.getPhaseResultDeal());
        assertEquals(Boolean.FALSE, phase.getEdit());
        StepVo kept = phase.getSteps().get(0);
        assertEquals(Arrays.asList(Boolean.FALSE, Boolean.FALSE, "2"),
                Arrays.asList(kept.getDel(), kept.getMove(), kept.getNoReturnHandler()));
        assertEquals(Boolean.TRUE, phase.getSteps().get(1).getDel());
    }
}

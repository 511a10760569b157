/*
 * Exercises the wtp_accountplan form through its custom control. The plugin sends data maps to
 * customcontrolap, which the tests read back with lastData and phases. The tests send control
 * events with customEvent, mostly savedata carrying phase JSON built by phase. Each test starts
 * from a new plan over the account-steps seed data. Saved plans are read from MemoryStore, where
 * each phase is an entryentity row with a phasetype and a subentryentity of steps.
 * OrgTreeViewPluginTest reuses the static helpers.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.StepVo;

public class AccountPlanEditTest {

    /**
     * Format for one phase. The name fills both phase and phaseNameLang, followed by the phase id
     * and the already-joined step list. Every phase is marked deletable and movable, and so is
     * every step built by phase.
     */
    static final String PHASE = "{\"phase\": \"%s\", \"phaseNameLang\": \"%s\", \"phaseId\": \"%s\", \"del\": true,"
            + " \"move\": true, \"phaseResultDeal\": \"1\", \"noReturnHandler\": \"1\", \"steps\": [%s]}";

    private FormView view;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-accountsteps.json");
        view = HostTestSupport.openForm("wtp_accountplan", OperationStatus.ADDNEW, null);
    }

    /**
     * Builds a phase object whose steps are the given ids as strings. For example, ids 101 and 102
     * yield two step objects; no ids yields an empty steps array.
     */
    static String phase(String name, long phaseId, long... steps) {
        String stepText = Arrays.stream(steps).mapToObj(id -> "{\"id\": \"" + id + "\", \"del\": true, \"move\": true}")
                .collect(Collectors.joining(","));
        return String.format(PHASE, name, name, phaseId, stepText);
    }

    /**
     * Returns the newest map sent to the custom control. It fails if nothing has been sent yet.
     */
    static Map<String, Object> lastData(FormView view) {
        List<Object> sent = ((CustomControl) view.getControl("customcontrolap")).getSent();
        return (Map<String, Object>) sent.get(sent.size() - 1);
    }

    /**
     * The phase list sits under the data key of that newest map.
     */
    static List<PhaseVo> phases(FormView view) {
        return (List<PhaseVo>) lastData(view).get("data");
    }

    /**
     * Joins the phase objects into one data array and sends it as a savedata event.
     */
    private void saveData(String... phases) {
        view.customEvent("customcontrolap", "savedata", "{\"data\": [" + String.join(",", phases) + "]}");
    }

    @Test
    public void newPlanShowsPresetPhasesAndSavesThePhasesTheControlSends() {
        // A new plan first sends an init event. Its first preset phase is not editable and holds
        // steps 101 and 102 in that order, and the base-info panel starts expanded.
        Map<String, Object> init = lastData(view);
        assertEquals("init", init.get("event"));
        assertEquals("阶段结果的处理方式", init.get("phaseresultdeal"));
        PhaseVo preset = phases(view).get(0);
        assertEquals(Boolean.FALSE, preset.getEdit());
        assertEquals(Arrays.asList(101L, 102L), preset.getSteps().stream().map(StepVo::getIdLong)
                .collect(Collectors.toList()));
        assertEquals(Boolean.FALSE, ((Container) view.getControl("fs_baseinfo")).getCollapse());

        // The effective date is set before saving. The saved plan then has two phases: the second
        // is of type 2001 and its second step is 104. The control is then sent a refreshStatus
        // event.
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        saveData(phase("核算阶段", 1070, 101, 102), phase("汇总阶段", 2001, 103, 104));
        DynamicObject saved = MemoryStore.load("wtp_accountplan", view.getFormShowParameter().getPkId());
        assertEquals(2, saved.getDynamicObjectCollection("entryentity").size());
        DynamicObject second = saved.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(2001L, second.getLong("phasetype.id"));
        assertEquals(104L, second.getDynamicObjectCollection("subentryentity").get(1).getLong("stepid.id"));
        assertEquals("refreshStatus", lastData(view).get("event"));
    }

    @Test
    public void aSavedPlanRefreshesWithItsStepsReadFromTheStore() {
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // The sent JSON carries only step ids, so after refresh the step names must come from the
        // stored step records.
        saveData(phase("核算阶段", 1070, 101, 102));
        view.invokeOperation("refresh");
        assertEquals(Arrays.asList("取卡", "项目计算"), phases(view).get(0).getSteps().stream().map(StepVo::getStep)
                .collect(Collectors.toList()));
    }

    @Test
    public void savedPhasesAreCheckedBeforeTheyAreStored() {
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // Four saves, each refused with one message, in this order: a duplicate phase name, 103
        // placed after 102 of another result type, 102 placed after 104, and a step whose earliest
        // date is later than the plan's date. The store still holds two plans.
        saveData(phase("核算阶段", 1070, 101), phase("核算阶段", 2001, 103));
        saveData(phase("汇总阶段", 2001, 102, 103));
        saveData(phase("汇总阶段", 2001, 104, 102));
        saveData(phase("汇总阶段", 2001, 101, 106));
        assertEquals(Arrays.asList("阶段“核算阶段”在方案中名称重复，请调整后重试。",
                "汇总阶段中时间对处理结果类型为时间对，不能位于结果类型为项目值的步骤项目计算之后。",
                "核算阶段“汇总阶段”中核算步骤“项目计算”需排列在“计算规则”为“自定义公式”的步骤之前，请调整后重试。",
                "步骤最早生效日期不能晚于核算方案生效日期。"), view.getNotifications());
        assertEquals(2, MemoryStore.query("wtp_accountplan", Collections.emptyList(), null).size());
    }

    @Test
    public void typeAndModeChooseTheDefaultPlan() {
        // Type C shows and requires accountmode and defaults it to C, which loads a default plan
        // whose first phase is 1170. Mode B loads no phases. Going back to type A clears and hides
        // the mode.
        view.getModel().setValue("accounttype", "C");
        assertEquals(Boolean.TRUE, view.getVisible("accountmode"));
        assertEquals(Boolean.TRUE, view.getMustInput("accountmode"));
        assertEquals("C", view.getModel().getValue("accountmode"));
        assertEquals(1170L, phases(view).get(0).getPhaseIdLong().longValue());
        view.getModel().setValue("accountmode", "B");
        assertTrue(phases(view).isEmpty());
        view.getModel().setValue("accounttype", "A");
        assertNull(view.getModel().getValue("accountmode"));
        assertEquals(Boolean.FALSE, view.getVisible("accountmode"));
    }

    @Test
    public void elasticStepsShowOnlyWhenTheFeatureIsOpen() {
        // The plan is reseeded and reopened with the grayscale flag set, and step 1510 then
        // appears between 101 and 102.
        HostTestSupport.seedFile("seed-accountsteps.json");
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject(
                "{\"wtbs_projectparam\": [{\"number\": \"elasticity_grayscale\", \"value\": true}]}"));
        view = HostTestSupport.openForm("wtp_accountplan", OperationStatus.ADDNEW, null);
        assertEquals(Arrays.asList(101L, 1510L, 102L), phases(view).get(0).getSteps().stream()
                .map(StepVo::getIdLong).collect(Collectors.toList()));
    }

    @Test
    public void lockedPlanShowsReadOnlyAndHistoryInsertTakesTheMode() {
        // Plan 901 opened for viewing sends type 1 to the control, collapses base info and hides
        // bar_modifyhis.
        view = HostTestSupport.openForm("wtp_accountplan", OperationStatus.VIEW, 901L);
        assertEquals(1, lastData(view).get("type"));
        assertEquals(Boolean.TRUE, ((Container) view.getControl("fs_baseinfo")).getCollapse());
        assertEquals(Boolean.FALSE, view.getVisible("bar_modifyhis"));

        // A history insert page opened with his_action and boid 77 takes its mode, B here, from
        // the seeded plan 902 that has that boid.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_accountplan");
        param.setCustomParam("his_action", "open_insert_data_page");
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject(
                "{\"wtp_accountplan\": [{\"id\": 902, \"boid\": 77, \"accounttype\": \"C\", \"accountmode\": \"B\"}]}"));
        param.setCustomParam("boid", 77L);
        view = (FormView) Host.open(param, null, null);
        assertEquals("B", view.getModel().getValue("accountmode"));
    }

    @Test
    public void stepsOpenReadOnlyInANewTab() {
        // The editsteps event opens step 103 in view status as a child form.
        view.customEvent("customcontrolap", "editsteps", "{\"stepid\": \"103\"}");
        FormView steps = view.getLastChild();
        assertEquals("wtp_accountsteps", steps.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, steps.getFormShowParameter().getStatus());
        assertEquals("时间对处理", steps.getModel().getValue("name"));
    }
}

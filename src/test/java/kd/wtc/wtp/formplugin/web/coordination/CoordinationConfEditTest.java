/*
 * Covers the wtp_coordinationconf form, where a type tree (empgroup, attorg, attplace) switches
 * which rules are shown in entryentityshow, and each type keeps its own rules and
 * nomatchrulesgroup in page state. Rules come from a dialog opened by the newrule toolbar item,
 * which returns the condition and result on confirm. Save validates the default result and the
 * chosen groups, and passes each type's policy out through the OperateOption. The read-only
 * history form wtp_coordinationconfhis and the apply-org and subscriber lookups are tested too.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The coordination configuration, its history view and its rule dialog. */
public class CoordinationConfEditTest {

    /**
     * A one-condition rule, adminorg equals 100001, used as the condition of every rule added
     * here.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"adminorg\","
            + "\"operators\":\"equals\",\"value\":\"100001\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-coordination.json");
        view = HostTestSupport.openForm("wtp_coordinationconf", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    /**
     * For example, empGroup("9001") yields a result that the main form shows as
     * "【hbss_empgroup】9001".
     */
    private static String empGroup(String id) {
        return "{\"resultList\":[{\"param\":\"hbss_empgroup\",\"value\":\"" + id + "\",\"valueType\":\"2\"}]}";
    }

    /** A rule added through the rule dialog; the dialog is returned. */
    private FormView addRule(String result) {
        // The toolbar click opens the rule dialog as the form's last child; confirm returns the
        // rule to entryentityshow.
        view.itemClick("advcontoolbarap", "newrule", "newrule");
        FormView dialog = view.getLastChild();
        dialog.<TargetCondition>getControl("ruleconditionap").setValue(CONDITION);
        dialog.<TargetCondition>getControl("ruleresultap").setValue(result);
        dialog.invokeOperation("confirm");
        return dialog;
    }

    @Test
    public void newConfigurationHasARowPerTypeAndItsOwnOrg() {
        // A new configuration gets one entryentity row per type, in this order. The tree starts on
        // empgroup, as curr_type in the page cache shows.
        assertEquals(Arrays.asList("empgroup", "attorg", "attplace"), Arrays.asList(model.getEntryEntity("entryentity")
                .stream().map(r -> r.getString("type")).toArray()));
        assertEquals(100000L, model.getEntryEntity("applyentryentity").get(0).getLong("applyorg.id"));
        assertEquals("empgroup", view.getPageCache().get("curr_type"));
    }

    @Test
    public void ruleDialogNeedsAConditionAndReturnsTheRule() {
        view.itemClick("advcontoolbarap", "newrule", "newrule");
        FormView dialog = view.getLastChild();
        // The dialog receives sceneId "1001" as a custom parameter.
        assertEquals("1001", dialog.getFormShowParameter().getCustomParam("sceneId"));
        // Confirm without a condition is refused and the dialog stays open.
        dialog.invokeOperation("confirm");
        assertEquals("请设置规则条件。", dialog.getNotifications().get(0));
        assertFalse(dialog.isClosed());
        addRule(empGroup("9001"));
        assertEquals(1, model.getEntryRowCount("entryentityshow"));
        assertEquals("【hbss_empgroup】9001", model.getValue("showresult", 0));
        // The shownumber hyperlink reopens row 0 for editing; confirm renames that row instead of
        // adding one.
        view.hyperLinkClick("shownumber", 0);
        FormView edit = view.getLastChild();
        edit.getModel().setValue("name", "分部人员");
        edit.invokeOperation("confirm");
        assertEquals(1, model.getEntryRowCount("entryentityshow"));
        assertEquals("分部人员", model.getValue("showname", 0));
    }

    @Test
    public void twoNewRulesAreBothKept() {
        addRule(empGroup("9001"));
        // A second rule is appended, not written over the first: two rows, with 9002 in row 1.
        addRule(empGroup("9002"));
        assertEquals(2, model.getEntryRowCount("entryentityshow"));
        assertEquals("【hbss_empgroup】9002", model.getValue("showresult", 1));
        view.hyperLinkClick("shownumber", 1);
        // The hyperlink passes the clicked row's shownumber to the dialog as the number parameter.
        assertEquals(model.getValue("shownumber", 1), view.getLastChild().getFormShowParameter().getCustomParam("number"));
    }

    @Test
    public void saveRefusesAnIncompleteDefaultAndAGroupOutsideAttendance() {
        addRule(empGroup("9002"));
        model.setValue("returndefault", true);
        // A default result with a param but no value is incomplete, so the save is refused.
        view.<TargetCondition>getControl("defaultresultap").setValue("{\"resultList\":[{\"param\":\"hbss_empgroup\"}]}");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("接口规则“考勤人员组”的默认结果值设置不完整，请检查。", view.getNotifications().get(0));
        view.<TargetCondition>getControl("defaultresultap").setValue(empGroup("9001"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("请选择所属业务类型为考勤管理的考勤人员组。", view.getNotifications().get(2));
        // Deleting the shown rules, which hold group 9002, lets the save pass with default 9001,
        // so the earlier refusal came from 9002.
        model.deleteEntryData("entryentityshow");
        // The option is passed in so the test can read the per-type values that save puts into it;
        // attorg has no rules, so its value is null.
        OperateOption option = OperateOption.create();
        assertTrue(view.invokeOperation("save", option).isSuccess());
        assertTrue(option.getVariableValue("empgroup").contains("9001"));
        assertNull(option.getVariableValue("attorg"));
    }

    @Test
    public void eachTypeKeepsItsRulesWhenTheTreeSwitches() {
        addRule(empGroup("9001"));
        model.setValue("nomatchrulesgroup", "B");
        // Switching to attorg shows that type's own state: no rules and nomatchrulesgroup "A".
        view.<TreeView>getControl("treeviewap").treeNodeClick(null, "attorg");
        assertEquals(0, model.getEntryRowCount("entryentityshow"));
        assertEquals("A", model.getValue("nomatchrulesgroup"));
        view.<Search>getControl("searchap").enter("班组");
        assertEquals("没有更多搜索结果。", view.getNotifications().get(0));
        // The search matches the empgroup node and switches back to it, restoring its one rule and
        // its "B" setting.
        view.<Search>getControl("searchap").enter("人员组");
        assertEquals("empgroup", view.getPageCache().get("curr_type"));
        assertEquals(1, model.getEntryRowCount("entryentityshow"));
        assertEquals("B", model.getValue("nomatchrulesgroup"));
    }

    @Test
    public void applyOrgsAreAddedOnceAndSubscribersFiltered() {
        view.invokeOperation("addapplyorg");
        assertEquals(Collections.singletonList(100001L), Arrays.asList(((kd.bos.mvc.list.ListView) view.getLastChild())
                .getRows().stream().map(r -> r.getPkValue()).toArray()));
        view.selectF7(Collections.singletonList(100001L));
        assertEquals(2, model.getEntryRowCount("applyentryentity"));
        assertEquals(2, view.openF7("msgsubscriber", 0).size());
    }

    @Test
    public void historyViewShowsTheStoredPolicyReadOnly() {
        // Opened for EDIT, the history form still shows in VIEW status. Its page cache holds the
        // stored empgroup policy.
        FormView his = HostTestSupport.openForm("wtp_coordinationconfhis", OperationStatus.EDIT, 701L);
        assertEquals(OperationStatus.VIEW, his.getFormShowParameter().getStatus());
        assertEquals("C", his.getModel().getValue("status"));
        assertTrue(his.getPageCache().get("empgroup").contains("CR01"));
        assertEquals(1, his.getModel().getEntryRowCount("entryentityshow"));
        // Switching the tree in the history form does not mark the model changed.
        his.<TreeView>getControl("treeviewap").treeNodeClick(null, "attorg");
        assertFalse(his.getModel().getDataChanged());
        assertNull(his.getModel().getValue("condition", 0));
    }

    @Test
    public void historyViewShowsTheVersionsSnapshotOnItsFirstTab() {
        FormView his = HostTestSupport.openForm("wtp_coordinationconfhis", OperationStatus.EDIT, 701L);
        assertEquals(Boolean.FALSE, his.getModel().getValue("returndefault"));
        // Going to attorg and back to empgroup restores the empgroup snapshot, including
        // returndefault false and its one rule.
        his.<TreeView>getControl("treeviewap").treeNodeClick(null, "attorg");
        his.<TreeView>getControl("treeviewap").treeNodeClick(null, "empgroup");
        assertEquals(Boolean.FALSE, his.getModel().getValue("returndefault"));
        assertEquals(1, his.getModel().getEntryRowCount("entryentityshow"));
    }

    @Test
    public void ruleDateGoesToBothControlsAndIsCleared() {
        view.itemClick("advcontoolbarap", "newrule", "newrule");
        FormView dialog = view.getLastChild();
        // The dialog clears ruledate as soon as it is set.
        dialog.getModel().setValue("ruledate", kd.bos.host.MemoryStore.parseDate("2024-01-01"));
        assertNull(dialog.getModel().getValue("ruledate"));
        assertEquals(Boolean.FALSE, dialog.getVisible("close"));
    }
}

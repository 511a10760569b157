/*
 * Exercises the formula rule form: default values and lookups for a new rule, and how the
 * execution-order entries are moved, sorted, repositioned and deleted. Each entry carries a label
 * made of its step name plus its position within that step. The tests read these labels back after
 * every operation. setUp reopens rule 5001 from fresh seed data, so each test begins with the
 * three seeded rows.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The formula rule form with its execution order dialog. */
public class FormulaRuleEditTest {

    /**
     * Shared by the helpers and tests; both are replaced in setUp before every test.
     */
    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-formula.json");
        view = HostTestSupport.openForm("wtp_formularule", OperationStatus.EDIT, 5001L);
        model = view.getModel();
    }

    /**
     * Collects each entry row's execordertext label in grid order, so an assertion compares the
     * whole order at once.
     */
    private List<String> orders() {
        return model.getEntryEntity("entryentity").stream().map(r -> r.getString("execordertext")).collect(Collectors.toList());
    }

    /**
     * Row operations act on the grid selection, so each move or delete first selects rows by
     * zero-based index.
     */
    private void select(int... rows) {
        view.<EntryGrid>getControl("entryentity").selectRows(rows);
    }

    @Test
    public void newRuleTakesTheDefaultPlanAndAddsPickedConfigsInTheDefaultStep() {
        FormView added = HostTestSupport.openForm("wtp_formularule", OperationStatus.ADDNEW, null);
        // A new rule takes plan 3001 and org 100000 as defaults. The plan F7 stays closed until an
        // effective date is set.
        assertEquals(3001L, added.getModel().getDataEntity().getLong("accountplan.id"));
        assertEquals(100000L, added.getModel().getDataEntity().getLong("createorg.id"));
        assertNull(added.openF7("accountplan", 0));
        assertEquals("请按要求填写“生效日期”。", added.getNotifications().get(0));
        added.getModel().setValue("bsed", MemoryStore.parseDate("2024-03-01"));
        added.openF7("accountplan", 0);
        added.selectF7(Arrays.asList(3002L));
        // Setting an expiry of 2025-12-31 clears the plan 3002 picked just before.
        added.getModel().setValue("bsled", MemoryStore.parseDate("2025-12-31"));
        assertNull(added.getModel().getValue("accountplan"));
        // addentry opens a list of two formula configs. Picking both appends rows in the default
        // step, labelled "-1" and "-2" by position.
        added.invokeOperation("addentry");
        assertEquals(2, ((kd.bos.mvc.list.ListView) added.getLastChild()).getRows().size());
        added.selectF7(Arrays.asList(4001L, 4002L));
        assertEquals(Arrays.asList("基础核算-1", "基础核算-2"), added.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("execordertext")).collect(Collectors.toList()));
    }

    @Test
    public void movesKeepTheOrderWithinAStepAndRefuseTheEdges() {
        // The seeded order interleaves two steps. Moving the first row up or the last row down is
        // refused, and each refusal adds a notification.
        assertEquals(Arrays.asList("基础核算-1", "加班核算-1", "基础核算-2"), orders());
        select(0);
        view.invokeOperation("moveentryup");
        assertEquals("选中行包含首行，无法上移。", view.getNotifications().get(0));
        select(2);
        view.invokeOperation("moveentrydown");
        assertEquals("选中行包含末行，无法下移。", view.getNotifications().get(1));
        // Confirming the sort dialog groups rows by step, so the two rows of the first step come
        // before the other step's row.
        view.invokeOperation("sort");
        view.getLastChild().invokeOperation("ensure");
        assertEquals(Arrays.asList("基础核算-1", "基础核算-2", "加班核算-1"), orders());
        // Moving the second row up swaps the two rows of the first step. The labels stay "-1" and
        // "-2" because they are recounted by position, and config 4002 now leads.
        select(1);
        view.invokeOperation("moveentryup");
        assertEquals(Arrays.asList("基础核算-1", "基础核算-2", "加班核算-1"), orders());
        assertEquals(4002L, model.getEntryEntity("entryentity").get(0).getLong("formulaconfig.id"));
    }

    @Test
    public void moveToChecksTheRangeInTheDialog() {
        select(2);
        // The move-to dialog receives maxSeq 3, the entry row count, as its upper bound.
        view.invokeOperation("moveto");
        FormView dialog = view.getLastChild();
        assertEquals(3, (int) dialog.getFormShowParameter().getCustomParam("maxSeq"));
        // Target 5 lies outside [1,3], so the dialog stays open and shows the range.
        dialog.getModel().setValue("movetoseq", 5);
        dialog.invokeOperation("ensure");
        assertEquals("数值范围[1,3]", dialog.getNotifications().get(0));
        // Target 1 is accepted and closes the dialog. Row 2 (config 4002) moves to the top, and
        // the labels are recounted.
        dialog.getModel().setValue("movetoseq", 1);
        dialog.invokeOperation("ensure");
        assertTrue(dialog.isClosed());
        assertEquals(Arrays.asList("基础核算-1", "基础核算-2", "加班核算-1"), orders());
        assertEquals(4002L, model.getEntryEntity("entryentity").get(0).getLong("formulaconfig.id"));
    }

    @Test
    public void rowsGoOnlyAfterTheConfirmAndTheOrdersAreCountedAgain() {
        select(0);
        // Deleting first asks for confirmation, so all three rows remain until the answer comes.
        view.invokeOperation("deleteentry");
        assertEquals(3, model.getEntryRowCount("entryentity"));
        // After Yes, the first row is removed and the remaining row of that step is relabelled
        // from "-2" to "-1".
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("加班核算-1", "基础核算-1"), orders());
    }
}

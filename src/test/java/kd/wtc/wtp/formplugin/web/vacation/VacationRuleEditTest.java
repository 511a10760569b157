/*
 * Tests the vacation rule form, created under org 100000. Rows are added through the calculation
 * dialog that "newentry" opens, and saving the dialog writes the row back. The tests check the
 * rule-level save checks, the single message shown for a toolbar save with no rows, and the
 * batch-copy refusal. Editing a stored row in the dialog updates that same row.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VacationRuleEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-vacation.json");
        view = HostTestSupport.openForm("wtp_varule", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("createorg", 100000L);
    }

    /**
     * Fills the dialog with the given type, base set 1101 and the WORKDAY condition, just enough
     * for its save to pass.
     */
    static FormView fill(FormView dialog, long vaType) {
        dialog.getModel().setValue("vatype", vaType);
        dialog.getModel().setValue("vabasesetid", 1101L);
        dialog.<TargetCondition>getControl("daterangtargetconditionap").setValue(VaBaseSetDataRangeEditTest.WORKDAY);
        return dialog;
    }

    @Test
    public void rowsComeBackFromTheDialogAndLateItemsAreNamed() {
        assertFalse(view.invokeOperation("save").isSuccess());
        // With no bsed yet, this "newentry" reports the missing effective date; that message is
        // the second one checked below.
        view.invokeOperation("newentry");
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        view.invokeOperation("newentry");
        assertTrue(fill(view.getLastChild(), 1010L).invokeOperation("save").isSuccess());
        view.invokeOperation("newentry");
        assertTrue(fill(view.getLastChild(), 1020L).invokeOperation("save").isSuccess());
        assertEquals(2, model.getEntryRowCount("entryentity"));
        // Type 1020's row gets shift item 51300.
        assertEquals(51300L, model.getEntryEntity("entryentity").get(1).getLong("timebyshiftitem.id"));
        assertEquals(VaBaseSetDataRangeEditTest.WORKDAY, model.getValue("daterangecondition", 1));
        // Once the rule has rows, createorg is locked.
        assertEquals(Boolean.FALSE, view.getEnable("createorg"));
        assertFalse(view.invokeOperation("save").isSuccess());
        // The third message comes from the save at bsed 2024-01-01, because the rows' result date
        // is later; moving bsed forward lets the save pass.
        assertEquals("[请添加至少一行数据到计算规则中。, 请按要求填写“生效日期”。, 事假结果生效日期应早于或等于休假规则生效日期，请调整。]",
                view.getNotifications().toString());
        model.setValue("bsed", MemoryStore.parseDate("2025-01-01"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void aSaveClickWithoutRowsShowsItsErrorOnce() {
        view.itemClick("tbmain", "bar_save", "save");
        // Clicking save on a rule with no rows reports its error once, not twice.
        assertEquals("[请添加至少一行数据到计算规则中。]", view.getNotifications().toString());
    }

    @Test
    public void editedRowIsWrittenInPlace() {
        FormView stored = HostTestSupport.openForm("wtp_varule", OperationStatus.EDIT, 1301L);
        // Row 0 of stored rule 1301 has a summary built from its condition.
        assertEquals("【日期类型】等于工作日", stored.getModel().getValue("calculname", 0));
        stored.invokeOperation("editrow");
        stored.<EntryGrid>getControl("entryentity").selectRows(0, 0);
        stored.invokeOperation("copyentryrow");
        // "editrow" with nothing selected asks for a selection, and copying two selected rows is
        // refused.
        assertEquals("[请选择要执行的数据。, 无法批量复制。]", stored.getNotifications().toString());
        stored.<EntryGrid>getControl("entryentity").selectRows(0);
        stored.invokeOperation("editrow");
        FormView dialog = stored.getLastChild();
        // The type cannot be changed while an existing row is edited.
        assertEquals(Boolean.FALSE, dialog.getEnable("vatype"));
        Map<String, Object> info = dialog.getFormShowParameter().getCustomParam("singleInfo");
        assertEquals("[]", info.get("vatypeset").toString());
        dialog.getModel().setValue("vaitem", 51030L);
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertEquals(1, stored.getModel().getEntryRowCount("entryentity"));
        // Saving the edited dialog replaces row 0 with the new item; no row is added.
        assertEquals(51030L, stored.getModel().getEntryEntity("entryentity").get(0).getLong("vaitem.id"));
    }
}

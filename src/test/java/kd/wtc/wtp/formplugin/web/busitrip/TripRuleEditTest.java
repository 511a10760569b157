/*
 * Exercises the wtp_triprule form and its calculation rows. Each row is added or edited in a child
 * dialog and written back to entryentity when the dialog is saved and closed. The main save needs
 * at least one row and bsed, and refuses rows whose configuration starts after the rule's date.
 * The copy and edit operations act on the grid's selection and current row.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripRuleEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-busitrip.json");
        view = HostTestSupport.openForm("wtp_triprule", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("createorg", 100000L);
    }

    /**
     * Opens the row dialog and fills traveltype and a valid date range without saving. Callers
     * save and then close the dialog before reading entryentity.
     */
    private FormView addRow(long travelType) {
        view.invokeOperation("addrow");
        FormView dialog = view.getLastChild();
        dialog.getModel().setValue("traveltype", travelType);
        dialog.<TargetCondition>getControl("daterangtargetconditionap").setValue(TripBaseSetDataRangeEditTest.WORKDAY);
        return dialog;
    }

    @Test
    public void rowComesBackFromTheDialogAndRuleSaves() {
        // Both this failed save and the addrow made before bsed is set add a notification, giving
        // the two-message list checked next.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.invokeOperation("addrow");
        assertEquals("[计算规则中至少需要添加一行数据。, 请按要求填写“生效日期”。]", view.getNotifications().toString());
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        FormView dialog = addRow(1010L);
        // The dialog receives bsed as a "yyyy-MM-dd HH:mm:ss" string custom parameter.
        assertEquals("2024-01-01 00:00:00", dialog.getFormShowParameter().getCustomParam("bsed"));
        dialog.getModel().setValue("travelmeter", 701L);
        assertTrue(dialog.invokeOperation("save").isSuccess());
        // The row appears in entryentity once the dialog closes. originalatt 41010 comes from the
        // type 1010 preset, and calculname is built from the date-range condition.
        dialog.close();
        assertEquals(41010L, model.getEntryEntity("entryentity").get(0).getLong("originalatt.id"));
        assertEquals(701L, model.getEntryEntity("entryentity").get(0).getLong("travelmeter.id"));
        assertEquals("【datetype】等于1", model.getValue("calculname", 0));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void configStartingAfterTheRuleIsRefused() {
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        FormView dialog = addRow(1030L);
        dialog.getModel().setValue("travelmeter", 702L);
        dialog.invokeOperation("save");
        dialog.close();
        // Meter 702 paired with type 1030 makes the main save fail. The message is read from the
        // end of the list because the list may already hold earlier entries.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("出差规则关联配置点的最早生效日期应早于或等于该规则生效日期，请修改。",
                view.getNotifications().get(view.getNotifications().size() - 1));
    }

    @Test
    public void copyNeedsOneSelectedRowAndEditWritesBackInPlace() {
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        addRow(1010L).invokeOperation("save");
        view.getLastChild().close();
        addRow(1020L).invokeOperation("save");
        view.getLastChild().close();
        // copyrow is refused with no row selected and again with two rows selected; copying needs
        // exactly one selected row.
        view.invokeOperation("copyrow");
        view.<EntryGrid>getControl("entryentity").selectRows(0, 1);
        view.invokeOperation("copyrow");
        assertEquals("[请选择要执行的数据。, 请选择一条数据。]", view.getNotifications().toString());

        model.setEntryCurrentRowIndex("entryentity", 1);
        // editrow opens the dialog on the current row, index 1, which holds type 1020.
        view.invokeOperation("editrow");
        FormView dialog = view.getLastChild();
        assertEquals(1020L, dialog.getModel().getDataEntity().getLong("traveltype.id"));
        dialog.getModel().setValue("traveltype", 1010L);
        // Type 1010 is already used by row 0, so this save is refused; 1030 is accepted.
        assertFalse(dialog.invokeOperation("save").isSuccess());
        dialog.getModel().setValue("traveltype", 1030L);
        assertTrue(dialog.invokeOperation("save").isSuccess());
        dialog.close();
        // The edit replaces row 1 in place: the row count stays 2.
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertEquals(1030L, model.getEntryEntity("entryentity").get(1).getLong("traveltype.id"));
        assertNull(dialog.getModel().getValue("createorg"));
    }
}

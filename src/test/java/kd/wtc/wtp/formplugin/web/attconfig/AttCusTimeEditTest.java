/*
 * Tests the wtp_attcustime form, where a custom time on one attendance item is built from an entry
 * of other items, each added or subtracted. The form also holds condition rows, each opened as a
 * child form in conditionpanel. openNew builds a new record over the attconfig seed data, and
 * addCondition adds a condition child through the addcondition button. Saves are checked against
 * MemoryStore. While a condition refers to an item, deleting that entry row is refused and the
 * attitem lookup returns null with a message.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttCusTimeEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfig.json");
    }

    /** A new custom time on item 201 with rows for 202 (added) and 203 (subtracted). */
    private void openNew() {
        view = HostTestSupport.openForm("wtp_attcustime", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("createorg", 100L);
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("attitem", 201L);
        view.invokeOperation("addentry");
        // One selectF7 of two ids fills both rows, indices 0 and 1 in selection order, which the
        // calcmethod lines then address.
        view.selectF7(Arrays.asList(202L, 203L));
        model.setValue("calcmethod", "0", 0);
        model.setValue("calcmethod", "1", 1);
    }

    /**
     * Clicks addcondition and fills the new child. A null value leaves that side of the condition
     * empty.
     */
    private FormView addCondition(Object exist, Object noCount) {
        view.click("addcondition");
        FormView row = view.getLastChild();
        row.getModel().setValue("existatt", exist);
        row.getModel().setValue("nocountatt", noCount);
        return row;
    }

    @Test
    public void savesItemsAndConditionRows() {
        openNew();
        // The saved record keeps both item rows and the condition's existatt and nocountatt ids.
        addCondition(202L, 203L);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = MemoryStore.load("wtp_attcustime", model.getDataEntity().getPkValue());
        assertEquals(2, stored.getDynamicObjectCollection("attcustimeattentity").size());
        assertEquals(202L, stored.getDynamicObjectCollection("condentity").get(0).getLong("existatt.id"));
        assertEquals(203L, stored.getDynamicObjectCollection("condentity").get(0).getLong("nocountatt.id"));
    }

    @Test
    public void saveNeedsAnAddedItemAndFullConditions() {
        openNew();
        // With both rows subtracting, save needs at least one added item. Clearing row 0's method
        // and adding a half-filled condition is refused both on the form and, for nocountatt, on
        // the condition child.
        model.setValue("calcmethod", "1", 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("至少一个参与加法计算。"));
        model.setValue("calcmethod", null, 0);
        addCondition(202L, null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("增加条件时，条件不能为空。"));
        assertTrue(view.getLastChild().getNotifications().contains("nocountatt Error: 值不能为空。"));
    }

    @Test
    public void itemsUsedInConditionsStayUntilTheConditionGoes() {
        openNew();
        // While the condition uses 202, deleting row 0 is refused and the attitem lookup returns
        // null with a message. deletecon closes the child and empties conditionpanel, after which
        // the delete succeeds and 203 becomes row 0.
        FormView row = addCondition(202L, 203L);
        ((EntryGrid) view.getControl("attcustimeattentity")).selectRows(0);
        assertFalse(view.invokeOperation("deleteentry").isSuccess());
        assertTrue(view.getNotifications().contains("请先删除条件中的出勤项目：加班工时。"));
        assertTrue(view.openF7("attitem", 0) == null);
        assertTrue(view.getNotifications().contains("请先删除分录、条件。"));
        row.invokeOperation("deletecon");
        assertTrue(row.isClosed());
        assertTrue(((Container) view.getControl("conditionpanel")).getAdded().isEmpty());
        assertTrue(view.invokeOperation("deleteentry").isSuccess());
        assertEquals(203L, model.getEntryEntity("attcustimeattentity").get(0).getLong("attitemcus.id"));
    }

    @Test
    public void reopenedRecordRebuildsConditionsAndAnEarlierDateClearsThem() {
        // Record 401 reopens with attitem locked and its condition rebuilt as a child form, and
        // after submit the child hides deletecon.
        view = HostTestSupport.openForm("wtp_attcustime", OperationStatus.EDIT, 401L);
        model = view.getModel();
        assertEquals(Boolean.FALSE, view.getEnable("attitem"));
        FormView row = view.getLastChild();
        assertEquals(202L, row.getModel().getDataEntity().getLong("existatt.id"));
        view.invokeOperation("submit");
        assertEquals(Boolean.FALSE, row.getVisible("deletecon"));
        // Clicking attitemnumber on row 1 opens item 203.
        view.hyperLinkClick("attitemnumber", 1);
        assertEquals(203L, view.getLastChild().getFormShowParameter().getPkId());
        // The first earlier effective date keeps both rows. The next earlier one clears the rows,
        // attitem and conditionpanel.
        model.setValue("bsed", MemoryStore.parseDate("2020-03-01"));
        assertEquals(2, model.getEntryRowCount("attcustimeattentity"));
        model.setValue("bsed", MemoryStore.parseDate("2020-02-01"));
        assertEquals(0, model.getEntryRowCount("attcustimeattentity"));
        assertEquals(null, model.getValue("attitem"));
        assertTrue(((Container) view.getControl("conditionpanel")).getAdded().isEmpty());
    }
}

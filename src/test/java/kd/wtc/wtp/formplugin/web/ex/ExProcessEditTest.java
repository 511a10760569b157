/*
 * Drives the exception process form. setUp opens a new process and creates two entry rows, with
 * configure "1" on row 0 and "2" on row 1. Tests then fill attributes into row 0 and attendance
 * items into row 1 before saving. Pickers are checked to leave out values another row already
 * holds, and save is checked for every incomplete row and for items starting after the effective
 * date.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExProcessEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
        view = HostTestSupport.openForm("wtp_exprocess", OperationStatus.ADDNEW, null);
        model = view.getModel();
        view.invokeOperation("newentry");
        view.invokeOperation("newentry");
        model.setValue("configure", "1", 0);
        model.setValue("configure", "2", 1);
    }

    @Test
    public void savesRowsOfAttributesAndOfItems() {
        // Attribute 301 chosen on row 0 is left out of row 1's attribute picker, which offers two
        // others.
        model.setValue("exattribute", new Object[]{301L}, 0);
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("attitem", new Object[]{201L}, 1);
        List<DynamicObject> attributes = view.openF7("exattribute", 1);
        assertEquals(2, attributes.size());
        assertFalse(attributes.stream().anyMatch(a -> a.getLong("id") == 301L));
        // Row 0's item picker leaves out item 201, used on row 1, and item 205.
        List<DynamicObject> items = view.openF7("attitem", 0);
        assertFalse(items.stream().anyMatch(a -> a.getLong("id") == 201L || a.getLong("id") == 205L));

        assertTrue(view.invokeOperation("save").isSuccess());
        // The stored second row keeps item 201 in its attitem multi-value field.
        DynamicObject stored = MemoryStore.load("wtp_exprocess", model.getDataEntity().getPkValue());
        assertEquals(201L, stored.getDynamicObjectCollection("entryentity").get(1)
                .getDynamicObjectCollection("attitem").get(0).getLong("fbasedataid.id"));
    }

    @Test
    public void saveReportsEveryIncompleteOrLateRow() {
        // One message per incomplete row, in row order: row 0 lacks attributes and row 1 lacks
        // items.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[请按要求填写“异常属性”。, 请按要求填写“考勤项目”。]", view.getNotifications().toString());

        model.setValue("exattribute", new Object[]{301L}, 0);
        // The item picker returns null rather than a list until the effective date is set.
        assertNull(view.openF7("attitem", 1));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("attitem", new Object[]{201L, 205L}, 1);
        // Item 205 starts after 2024-01-01, so save fails naming it.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("处理“新迟到时长”的最早生效日期晚于“生效日期”，请调整。"));
    }
}

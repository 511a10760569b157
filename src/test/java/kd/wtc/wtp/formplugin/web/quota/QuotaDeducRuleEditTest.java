/*
 * Drives the deduction rule form. Category and unit must both be set before the toolbar's
 * entry_add opens the quota type lookup, and the types picked there fill entryentity. Changing
 * category or unit afterwards asks for confirmation before the types are cleared. Save rejects
 * repeated types, types missing from the store and repeated sort fields, each with its own
 * notification.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class QuotaDeducRuleEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedQuota();
        view = HostTestSupport.openForm("wtp_quotadeducrule", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    /**
     * Clicks entry_add, then selects the given type ids in the lookup it opens; category and unit
     * must already be set, or only a warning appears.
     */
    private void pickTypes(Object... ids) {
        view.itemClick("advcontoolbarap", "entry_add", null);
        view.selectF7(java.util.Arrays.asList(ids));
    }

    @Test
    public void picksTypesOfTheCategoryAndUnitAndSaves() {
        view.itemClick("advcontoolbarap", "entry_add", null);
        assertTrue(view.getNotifications().contains("请先选择“类别”和“单位”。"));
        model.setValue("category", "1");
        model.setValue("unit", "A");
        pickTypes(301L);
        assertEquals(301L, model.getEntryEntity("entryentity").get(0).getLong("qttype.id"));

        // Reopening the lookup lists one matching type and preselects the already picked 301.
        view.itemClick("advcontoolbarap", "entry_add", null);
        ListView lookup = (ListView) view.getLastChild();
        assertEquals(1, lookup.getRows().size());
        assertArrayEquals(new Object[]{301L}, ((ListShowParameter) lookup.getFormShowParameter()).getSelectedRows());
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void changingCategoryOrUnitAsksBeforeClearingTypes() {
        model.setValue("category", "1");
        model.setValue("unit", "A");
        pickTypes(301L);
        // Changing the unit raises the confirm; answering No restores "A" and keeps the row, while
        // answering Yes to a category change empties the types.
        model.setValue("unit", "B");
        assertTrue(view.getNotifications().contains("修改“单位”将清空定额类型明细，是否继续？"));
        view.answerConfirm(MessageBoxResult.No);
        assertEquals("A", model.getValue("unit"));
        assertEquals(1, model.getEntryEntity("entryentity").size());
        model.setValue("category", "2");
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(model.getEntryEntity("entryentity").isEmpty());
    }

    @Test
    public void saveRefusesRepeatedMissingTypesAndSortFields() {
        model.setValue("category", "1");
        model.setValue("unit", "A");
        pickTypes(301L);
        model.createNewEntryRow("entryentity");
        // Row 1 repeats type 301, so save asks for different types.
        model.setValue("qttype", 301L, 1);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("请选择不同的定额类型。"));

        model.deleteEntryRow("entryentity", 1);
        // Deleting type 301 from the store makes save report it as missing or invalid.
        MemoryStore.delete("wtp_qttype", Collections.singletonList(new QFilter("id", "=", 301L)));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("定额类型不存在或者已失效，请核对后再重新提交。"));

        pickTypes(303L);
        // Two sort rows both using bsed are refused as non-unique.
        model.createNewEntryRow("orderentity");
        model.createNewEntryRow("orderentity");
        model.setValue("sortfield", "bsed", 0);
        model.setValue("sortfield", "bsed", 1);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("所选择的排序字段需保持唯一。"));
    }
}

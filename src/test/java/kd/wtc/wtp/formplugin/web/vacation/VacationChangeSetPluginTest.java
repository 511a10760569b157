/*
 * Tests the vacation change-set form over seeded vacation data. Turning on value change makes its
 * value required. Turning on type change adds a type row whose lookups are scoped to the creating
 * org. Turning type change off clears those rows. On "confirmchange" the flag on the data entity,
 * not the model rows, decides whether rows are stored.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VacationChangeSetPluginTest {

    @Test
    public void typesPickedOnceAndClearedWhenSwitchedOff() {
        HostTestSupport.seedFile("seed-vacation.json");
        FormView view = HostTestSupport.openForm("wtp_vachangeset", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // The creating org is passed to the type lookup as its use org.
        model.setValue("createorg", 100000L);
        model.setValue("iscloudchangeval", true);
        assertEquals(Boolean.TRUE, view.getMustInput("changeval"));
        // Value change is on but changeval is empty, so save fails.
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("changeval", "A");

        model.setValue("iscloudchangetype", true);
        // Turning on type change adds one blank type row.
        assertEquals(1, model.getEntryRowCount("entryentity"));
        model.setValue("votypenumber", 1010L, 0);
        assertEquals(4, view.openF7("votypenumber", 0).size());
        view.invokeOperation("addentry");
        ListShowParameter lookup = (ListShowParameter) view.getLastChild().getFormShowParameter();
        // The lookup opens with the type already in row 0 preselected.
        assertEquals("[1010]", Arrays.toString(lookup.getSelectedRows()));
        assertEquals(100000L, lookup.getUseOrgId());
        assertEquals(4, ((kd.bos.mvc.list.ListView) view.getLastChild()).getRows().size());
        view.selectF7(Arrays.asList(1010L, 1020L));
        // Picking 1010 and 1020 leaves two rows, so 1010 is not added twice.
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertTrue(view.invokeOperation("save").isSuccess());

        model.setValue("iscloudchangetype", false);
        // Turning type change off removes every type row.
        assertEquals(0, model.getEntryRowCount("entryentity"));
        model.setValue("iscloudchangetype", true);
        model.setValue("votypenumber", 1030L, 0);
        // The flag is cleared on the data entity directly, so no change event fires and row 1030
        // stays in the model.
        model.getDataEntity().set("iscloudchangetype", false);
        assertTrue(view.invokeOperation("confirmchange").isSuccess());
        // The stored record has no type rows, because the flag was false at confirmchange.
        assertEquals(0, MemoryStore.load("wtp_vachangeset", model.getDataEntity().getPkValue())
                .getDynamicObjectCollection("entryentity").size());
    }
}

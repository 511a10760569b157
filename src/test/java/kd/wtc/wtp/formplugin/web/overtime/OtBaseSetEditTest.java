/*
 * Covers the overtime base-setting form as a new record. Turning a control switch on makes its
 * count field required or visible. Count values are range-checked as soon as they are set. Saving
 * stores zero or null for the fields whose switch is off, and the test reads them back through
 * MemoryStore.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;

public class OtBaseSetEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        view = OvertimeTestData.open("wtp_otbaseset", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    @Test
    public void switchesRequireTheirFieldsAndSaveStoresZeroForTheOthers() {
        // Before any switch is on, advancenum is optional and applyspan is hidden.
        assertFalse(view.getMustInput("advancenum"));
        assertFalse(view.getVisible("applyspan"));
        model.setValue("isadvancecrl", true);
        model.setValue("isapplyspan", true);
        assertTrue(view.getMustInput("advancenum"));
        assertTrue(view.getMustInput("applyspan"));
        assertTrue(view.getVisible("applyspan"));
        model.setValue("advancenum", 3);
        model.setValue("advanceunit", "A");
        // Save still fails here because applyspan is required but empty.
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("applyspan", "A");
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = MemoryStore.load("wtp_otbaseset", model.getDataEntity().getPkValue());
        assertEquals(3L, stored.getLong("advancenum"));
        // Fields behind switches left off are saved as 0 for counts and null for units.
        assertEquals(0L, stored.getLong("maxadvancenum"));
        assertEquals(0L, stored.getLong("afternum"));
        assertNull(stored.get("afterunit"));
        model.setValue("isapplyspan", false);
        // Turning the span switch off resets applyspan to a single space, not null.
        assertEquals(" ", model.getValue("applyspan"));
    }

    @Test
    public void countsOutOfRangeOrZeroOutsideThePeriodUnitAreCleared() {
        model.setValue("isadvancecrl", true);
        // A count above 999 is cleared, with a notice giving the range [1,999].
        model.setValue("advancenum", 1000);
        assertNull(model.getValue("advancenum"));
        assertTrue(view.getNotifications().contains("“提前申请期限数”的取值范围为[1,999]。"));
        model.setValue("isaftercrl", true);
        model.setValue("afterunit", "A");
        // A maximum of 0 is refused under unit A, with a notice that 0 is allowed only for the
        // attendance-period case; under unit C the same 0 is kept.
        model.setValue("afternum", 0);
        assertNull(model.getValue("afternum"));
        assertTrue(view.getNotifications().contains("仅在考勤期间条件下，可将最大期限数设置为0。"));
        model.setValue("afterunit", "C");
        model.setValue("afternum", 0);
        assertEquals(0, model.getValue("afternum"));
    }

    @Test
    public void aMaximumAfterASaveIsCheckedInItsOwnRequest() {
        view.invokeOperation("save");
        // newRequest starts a fresh host request after the save, so the range check on
        // maxadvancenum must still run in that later request.
        Host.newRequest();
        model.setValue("ismaxadvancecrl", true);
        model.setValue("maxadvancenum", 1500);
        assertNull(model.getValue("maxadvancenum"));
        assertTrue(view.getNotifications().contains("“最大提前期限数”的取值范围为[1,999]。"));
    }
}

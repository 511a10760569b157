/*
 * Drives a new wtp_tripchangeset form through the host test harness, checking its mutually
 * exclusive time rows, the travel types it requires when type change is on, and what a save
 * stores. setUp runs before each test: it seeds seed-busitrip.json, opens a fresh form in ADDNEW
 * state and sets createorg. No form state carries from one test to the next. Each test sets values
 * through the model, invokes operations, and then checks the model, the notifications or the
 * record saved in MemoryStore.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripChangeSetEditTest {

    /**
     * Replaced in setUp before every test; model is always the model of this view.
     */
    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        // Seeding comes before openForm so the form opens against the seeded records.
        HostTestSupport.seedFile("seed-busitrip.json");
        view = HostTestSupport.openForm("wtp_tripchangeset", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("createorg", 100000L);
    }

    @Test
    public void typeChangeSavesPickedTypes() {
        // Time rows exclude each other, so checking row 2 unchecks the others and sets bgtimetype.
        // The stored value is "A", where row 1 gives "B" in the next test.
        model.setValue("fieldstatus", true, 2);
        // With type change on, traveltype becomes mandatory, so a save with no types picked is
        // refused with the notification checked below.
        model.setValue("istypechange", true);
        assertEquals(Boolean.TRUE, view.getMustInput("traveltype"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[请按要求填写“可变更类型”。]", view.getNotifications().toString());
        // addentry opens a list of three pickable types; selectF7 below answers that list, and the
        // two ids land in traveltypes in the order given.
        view.invokeOperation("addentry");
        assertEquals(3, ((kd.bos.mvc.list.ListView) view.getLastChild()).getRows().size());
        view.selectF7(Arrays.asList(1010L, 1030L));
        assertEquals(2, view.openF7("traveltype", 0).size());
        assertTrue(view.invokeOperation("save").isSuccess());
        // The record is read back from MemoryStore by primary key, so these checks see what the
        // save persisted rather than the live model.
        DynamicObject stored = MemoryStore.load("wtp_tripchangeset", model.getDataEntity().getPkValue());
        assertEquals("A", stored.getString("bgtimetype"));
        assertTrue(stored.getBoolean("isvehicle"));
        assertEquals(1030L, stored.getDynamicObjectCollection("traveltypes").get(1).getLong("traveltype.id"));
        // The time rows survive the save: entryentity still holds its four rows.
        assertEquals(4, model.getEntryRowCount("entryentity"));
    }

    @Test
    public void timeRowsExcludeEachOther() {
        assertEquals(Boolean.TRUE, model.getValue("fieldstatus", 0));
        model.setValue("fieldstatus", true, 1);
        assertEquals(Boolean.FALSE, model.getValue("fieldstatus", 0));
        assertEquals("B", model.getValue("bgtimetype"));
        // The flag is set directly on the data entity rather than through model.setValue. Row 1 is
        // cleared without the exclusion logic re-checking another row, and save is then refused
        // because no time is chosen.
        model.getDataEntity().getDynamicObjectCollection("entryentity").get(1).set("fieldstatus", false);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[请按要求填写“出差时间”]", view.getNotifications().toString());
    }

    @Test
    public void confirmChangeWithoutTimeTypeIsRefused() {
        // An empty bgtimetype makes confirmchange fail with the same message that the save check
        // gives.
        model.setValue("bgtimetype", "");
        assertFalse(view.invokeOperation("confirmchange").isSuccess());
        assertEquals("[请按要求填写“出差时间”]", view.getNotifications().toString());
    }

    @Test
    public void typeChangeOffKeepsOneBlankRow() {
        model.setValue("istypechange", true);
        view.invokeOperation("addentry");
        view.selectF7(Arrays.asList(1010L, 1020L));
        // Turning type change off again discards the two picked types. After the save, traveltypes
        // is left with a single row whose traveltype is null.
        model.setValue("istypechange", false);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(1, model.getEntryRowCount("traveltypes"));
        assertEquals(null, model.getValue("traveltype", 0));
    }
}

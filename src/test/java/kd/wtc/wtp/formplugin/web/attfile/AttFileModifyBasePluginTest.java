/*
 * Drives the attendance file modify form through the in-memory host. Each test reseeds the store,
 * opens the form in VIEW status for a seeded file, invokes operations, and checks status, control
 * visibility, notifications and stored values. The first test depends on its order of steps: the
 * second view's modify must fail while the first view holds the file in edit, and succeed only
 * after the first view saves and confirms.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F2;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;

public class AttFileModifyBasePluginTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    /**
     * Opens the modify form in VIEW status on the given primary key, with empty custom parameters
     * and no parent, so every test starts read-only.
     */
    private static FormView modify(long pk) {
        return open("wtp_attfilemodify", OperationStatus.VIEW, pk, params(), null);
    }

    @Test
    public void modifyLocksTheFileUntilSaveRefreshesIt() {
        FormView view = modify(F1);
        // Null means the plug-in never set the map's visibility for this file, unlike the
        // discarded file below, where it is set to false.
        assertNull(view.getVisible("baritemap"));
        view.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        FormView other = modify(F1);
        // While the first view is still in edit, a second modify on the same file leaves this view
        // in VIEW status.
        other.invokeOperation("modify");
        assertEquals(OperationStatus.VIEW, other.getFormShowParameter().getStatus());

        view.getModel().setValue("name", "张三丰");
        view.invokeOperation("save");
        // Saving shows a confirmation child. Answering Yes and closing that child is what
        // completes the save and returns the first view to VIEW.
        FormView confirm = view.getLastChild();
        confirm.returnDataToParent("Yes");
        confirm.close();
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("张三丰", MemoryStore.load("wtp_attfilebase", F1).getString("name"));
        // Once the save has released the file, the other view can enter edit.
        other.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, other.getFormShowParameter().getStatus());
        other.invokeOperation("refresh");
    }

    @Test
    public void discardedFileHidesTheMapAndRefusesModify() {
        FormView view = modify(F2);
        assertEquals(Boolean.FALSE, view.getVisible("baritemap"));
        view.invokeOperation("modify");
        // The refusal for the discarded file arrives as exactly one notification, and the status
        // stays VIEW.
        assertEquals(Arrays.asList("考勤档案已废弃，不能操作。"), view.getNotifications());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }
}

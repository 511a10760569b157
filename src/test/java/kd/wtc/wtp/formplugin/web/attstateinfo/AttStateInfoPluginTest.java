/*
 * Opens attendance state records in view mode with a person id and checks how the form treats
 * dates before the first attendance, the edit button on discarded files, the switch between view
 * and edit, and the history list it opens.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttStateInfoPluginTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @Test
    public void datesBeforeTheFirstAttendanceAreClearedAndAnExceptionIsShown() {
        // For person 501, accountto falls before the first attendance and is cleared, while lockto
        // is kept. The exception label names the affected date range, and bar_edit's visibility is
        // never set (null).
        FormView view = AttFileTestData.open("wtp_attstateinfo", OperationStatus.VIEW, 961L, "{\"personid\": 501}");
        assertNull(view.getModel().getValue("accountto"));
        assertNotNull(view.getModel().getValue("lockto"));
        assertEquals(Boolean.TRUE, view.getVisible("excinfo"));
        assertEquals("2024-02-01~2024-02-10期间的考勤状态信息异常，请检查考勤档案的变动记录。",
                ((Label) view.getControl("errmsg")).getText());
        assertNull(view.getVisible("bar_edit"));

        // donothing_edit switches the form to edit and enables allowreaccounttime. Saving returns
        // it to view.
        view.invokeOperation("donothing_edit");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, view.getEnable("allowreaccounttime"));
        view.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        // donothing opens the history list filtered on the file boid 1001.
        view.invokeOperation("donothing");
        ListShowParameter his = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtp_attinfoconfhis", his.getBillFormId());
        assertEquals("[fileboid = 1001]", his.getListFilterParameter().getQFilters().toString());
    }

    @Test
    public void aDiscardedFileHidesEditAndNoPersonLeavesTheDates() {
        // Record 962 belongs to a discarded file, so edit is hidden and the exception label stays
        // hidden.
        FormView view = AttFileTestData.open("wtp_attstateinfo", OperationStatus.VIEW, 962L, "{\"personid\": 502}");
        assertEquals(Boolean.FALSE, view.getVisible("bar_edit"));
        assertEquals(Boolean.FALSE, view.getVisible("excinfo"));

        // Without a person id the dates stay as stored and the exception label is left untouched.
        view = AttFileTestData.open("wtp_attstateinfo", OperationStatus.VIEW, 961L, "{}");
        assertNotNull(view.getModel().getValue("accountto"));
        assertNull(view.getVisible("excinfo"));
    }
}

/*
 * Opens the attendance file schedule form with file parameters and checks the forms it embeds. A
 * base form shows at once in view status, and rule lists show when the rule tab is selected. Each
 * list's page id is kept in the page cache under its entity name. The tab's add-rule operations
 * open an edit form on that list, with the file already filled in. For a discarded file, the
 * schedule area is hidden and adding is refused.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.container.Tab;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleTabEditTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @Test
    public void theRuleTabShowsEachRuleOnceAndAddsARuleThroughItsList() {
        FormView tabs = AttFileTestData.open("wtp_attfileschedule", OperationStatus.ADDNEW, null,
                "{\"boid\": 1001, \"attfileid\": 1001}");
        assertEquals("wtp_attfilemodifybase", tabs.getShownForms().get(0).getFormId());
        assertEquals(OperationStatus.VIEW, tabs.getShownForms().get(0).getStatus());
        assertEquals(Boolean.FALSE, tabs.getVisible("fmplanlistflexap"));

        Tab tab = tabs.getControl("tabap");
        tab.select("ruletabap");
        int shown = tabs.getShownForms().size();
        // After the first selection of the rule tab, the base form plus 2 * 7 forms gives 15 shown
        // forms.
        assertEquals(1 + 2 * 7, shown);
        assertNotNull(tabs.getPageCache().get("wtp_vpschedule"));
        assertEquals(Boolean.TRUE, tabs.getVisible("rulelistflexap"));
        tab.select("basetabap");
        tab.select("ruletabap");
        // Leaving and coming back adds 2 * 4 = 8 forms, not another 14, so a reselection shows
        // fewer forms than the first one.
        assertEquals(shown + 2 * 4, tabs.getShownForms().size());

        tabs.invokeOperation("vaplan_addrule");
        // The list view is found from the page id cached under wtp_vpschedule.
        FormView list = (FormView) kd.bos.host.Host.getView(tabs.getPageCache().get("wtp_vpschedule"));
        FormView edit = list.getLastChild();
        assertEquals("wtp_vpschedule", edit.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, edit.getFormShowParameter().getStatus());
        // The new rule's file reference is filled in from the attfileid parameter, 1001.
        assertEquals(1001L, edit.getModel().getDataEntity().getLong("attfileid.id"));
    }

    @Test
    public void theExceptionTabListsTheFilesRowsAndAddsARuleThroughItsList() {
        FormView tabs = AttFileTestData.open("wtp_attfileschedule", OperationStatus.ADDNEW, null,
                "{\"boid\": 1001, \"attfileid\": 1001}");
        ((Tab) tabs.getControl("tabap")).select("ruletabap");
        kd.bos.mvc.list.ListView list = (kd.bos.mvc.list.ListView) kd.bos.host.Host.getView(tabs.getPageCache().get("wtp_exschedule"));
        // Unlike the vacation-plan list, the exception list filters on the file id alone, with no
        // version-type condition.
        assertEquals("[attfileid = 1001]", list.getFilters().toString());
        tabs.invokeOperation("explan_addrule");
        FormView edit = list.getLastChild();
        assertEquals("wtp_exschedule", edit.getFormShowParameter().getFormId());
        assertEquals(1001L, edit.getModel().getDataEntity().getLong("attfileid.id"));
    }

    @Test
    public void aDiscardedFileHidesItsSchedulesAndRefusesToAdd() {
        FormView tabs = AttFileTestData.open("wtp_attfileschedule", OperationStatus.ADDNEW, null,
                "{\"boid\": 1002, \"attfileid\": 1002}");
        assertEquals(Boolean.FALSE, tabs.getVisible("vaplan"));
        tabs.invokeOperation("vaplan_addrule");
        assertEquals("考勤档案已废弃，不能操作。", tabs.getNotifications().get(0));
        // Only the base form is shown, so no rule list opens for a discarded file.
        assertEquals(1, tabs.getShownForms().size());
    }
}

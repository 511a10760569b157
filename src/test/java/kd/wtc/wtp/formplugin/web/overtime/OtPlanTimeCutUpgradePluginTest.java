/*
 * Checks the upgrade form that opening a plan shows as its last child. Its grids list the old
 * scenes and the default scenes. Its entry rows carry each new time cut's name and readable
 * condition. When the form is closed after donothing, the plan opens a wtp_timecut list.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class OtPlanTimeCutUpgradePluginTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listsOldScenesAndTheirNewTimeCutsAndAsksTheParentToOpenTheList() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6003L);
        FormView upgrade = plan.getLastChild();
        DataGrid grid = upgrade.getControl("datagridap");
        // Plan 6003 yields two scene rows and one default row; entrycount shows the scene count as
        // text.
        assertEquals(2, grid.getRows().size());
        assertEquals("按日期类型切分休息日加班", ((Map<String, Object>) grid.getRows().get(1)).get("oldtimecutname"));
        assertEquals(1, ((DataGrid) upgrade.getControl("datagridapdef")).getRows().size());
        assertEquals("2", ((Label) upgrade.getControl("entrycount")).getText());
        assertFalse(upgrade.getVisible("step21"));
        DynamicObject second = upgrade.getModel().getEntryEntity("entryentity").get(1);
        // integerfield holds the scene number, so the second row reads 2.
        assertEquals(2, second.getInt("integerfield"));
        assertEquals("休息日加班切分", second.getString("timecutname"));
        assertEquals("前一日【日期类型】等于工作日，当日【日期类型】等于休息日",
                second.getString("timecutcond"));

        // The list opens only after donothing followed by close; in the single-scene test, closing
        // alone adds no second shown form.
        upgrade.invokeOperation("donothing");
        upgrade.close();
        ListShowParameter list = (ListShowParameter) plan.getShownForms().get(1);
        assertEquals("wtp_timecut", list.getBillFormId());
        // The plan's newest child stays open after the upgrade form closes.
        assertFalse(plan.getLastChild().isClosed());
    }

    @Test
    public void oneSceneHidesTheMultiStepsAndAnEmptyDefaultListItsGrid() {
        FormView plan = OvertimeTestData.open("wtp_otplan", OperationStatus.EDIT, 6001L);
        FormView upgrade = plan.getLastChild();
        // With a single scene the OK button is hidden, and an empty default list hides the flex
        // panel around its grid.
        assertFalse(upgrade.getVisible("btnok"));
        assertFalse(upgrade.getVisible("flexdatagridapdef"));
        assertEquals(1, upgrade.getModel().getEntryEntity("entryentity").get(0).getInt("integerfield"));
        upgrade.close();
        assertEquals(1, plan.getShownForms().size());
    }
}

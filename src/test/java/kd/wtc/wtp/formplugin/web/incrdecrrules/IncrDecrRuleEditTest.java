/*
 * Exercises the rule form, whose day and period entries are filled by picking configurations. Each
 * row mirrors a row of the stored main entry wtp_rulessettingentity. Picking copies the
 * configuration's condition and result texts into the row. On save, each filled row gets a main
 * row, an edited row updates its linked main row, and a deleted row or a day row whose
 * configuration was cleared loses it. Every test reseeds first because two of them change stored
 * rule 801.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The increase/decrease rule: day and period rows picked from configurations, kept in line with
 * the saved main entry.
 */
public class IncrDecrRuleEditTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-incdec.json");
    }

    @Test
    public void pickedConfigurationsBecomeRowsWithTheirTextsAndAreSaved() {
        FormView rule = HostTestSupport.openForm("wtp_incdecrule", OperationStatus.ADDNEW, null);
        // The first try has no bsed, so adding a day row is refused with a notice.
        rule.invokeOperation("daydetailnewentry");
        assertEquals("请按要求填写“生效日期”。", rule.getNotifications().get(0));
        rule.getModel().setValue("bsed", IncDecTestSupport.date("2024-01-01"));
        rule.invokeOperation("daydetailnewentry");
        // The add-row operation opens a list child; with bsed 2024-01-01 it offers 701 and 703, in
        // that order.
        List<DynamicObject> offered = ((kd.bos.mvc.list.ListView) rule.getLastChild()).getRows();
        assertEquals(Arrays.asList(701L, 703L), Arrays.asList(offered.get(0).getLong("id"), offered.get(1).getLong("id")));
        rule.selectF7(Arrays.asList(701L, 703L));
        assertEquals("【性别】等于男", rule.getModel().getValue("daydetailcondition", 0));
        assertEquals("【迟到时长】>=30", rule.getModel().getValue("dayconfcondition", 0));
        // A configuration with no condition shows the fixed text "无" instead of an empty cell.
        assertEquals("无", rule.getModel().getValue("dayconfcondition", 1));
        rule.invokeOperation("periodnewentry");
        rule.selectF7(Arrays.asList(702L));
        assertEquals("【出勤天数】-1", rule.getModel().getValue("periodresult", 0));

        assertTrue(rule.invokeOperation("save").isSuccess());
        DynamicObjectCollection main = MemoryStore.load("wtp_incdecrule", rule.getModel().getDataEntity().getPkValue())
                .getDynamicObjectCollection("wtp_rulessettingentity");
        // Two day rows and one period row give three main rows, with the period row last.
        assertEquals(3, main.size());
        assertEquals(702L, main.get(2).getLong("incdecconfig.id"));
        // Save leaves the form's own day entry at two rows.
        assertEquals(2, rule.getModel().getEntryRowCount("daydetailentry"));
    }

    @Test
    public void editedRowsUpdateTheirMainRowsAndDeletedOnesLeave() {
        FormView rule = HostTestSupport.openForm("wtp_incdecrule", OperationStatus.EDIT, 801L);
        // Each day row keeps the id of its main row, so 8011 links day row 0 to the stored main
        // row.
        assertEquals(8011L, rule.getModel().getDataEntity().getDynamicObjectCollection("daydetailentry").get(0)
                .getLong("daymainentryid"));
        // The lookup for day row 0 must not offer 701.
        assertTrue(rule.openF7("dayincdecconfig", 0).stream().noneMatch(r -> r.getLong("id") == 701L));
        rule.selectF7(Arrays.asList(703L));
        // Deleting the only period row should remove its main row on save.
        rule.getModel().deleteEntryRow("periodentry", 0);
        assertTrue(rule.invokeOperation("save").isSuccess());
        DynamicObjectCollection main = MemoryStore.load("wtp_incdecrule", 801L).getDynamicObjectCollection("wtp_rulessettingentity");
        // One main row is left, still id 8011 but now pointing at 703, so it was updated rather
        // than replaced.
        assertEquals(1, main.size());
        assertEquals(8011L, main.get(0).getLong("id"));
        assertEquals(703L, main.get(0).getLong("incdecconfig.id"));

        // Clicking the number opens that row's configuration as a child in view mode.
        rule.hyperLinkClick("daynumber", 0);
        assertEquals("wtp_incdecconf", rule.getLastChild().getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, rule.getLastChild().getFormShowParameter().getStatus());
    }

    @Test
    public void aDayRowLeftWithoutConfigurationIsDroppedOnSave() {
        FormView rule = HostTestSupport.openForm("wtp_incdecrule", OperationStatus.EDIT, 801L);
        // Clearing the configuration leaves an empty day row; save still succeeds and writes no
        // main row for it.
        rule.getModel().setValue("dayincdecconfig", null, 0);
        assertTrue(rule.invokeOperation("save").isSuccess());
        DynamicObjectCollection main = MemoryStore.load("wtp_incdecrule", 801L).getDynamicObjectCollection("wtp_rulessettingentity");
        assertEquals(1, main.size());
        // The remaining main row is the period row's, with configuration 702.
        assertEquals(702L, main.get(0).getLong("incdecconfig.id"));
    }
}

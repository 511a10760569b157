/*
 * Drives the carry-down rule form. setUp seeds seven attendance items that differ in data type,
 * isorginattitem flag and first effective date, then opens a new form dated 2024-01-01. fillModeB
 * fills a complete mode B, type B rule. The tests check which fields each mode shows or requires,
 * the derived expiry percent, the filtering of the item lookup and the checks made on save.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class QTCarryDownEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        // Items 1 to 4 are ordinary; item 5 is flagged isorginattitem, item 6 has data type "2"
        // and item 7 takes effect in 2030, so the lookup test expects only 1 to 4.
        HostTestSupport.seed("{\"wtbd_attitem\": ["
                + "{\"id\": 1, \"datatype\": \"1\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 2, \"datatype\": \"1\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 3, \"datatype\": \"1\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 4, \"datatype\": \"1\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 5, \"datatype\": \"1\", \"isorginattitem\": true, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 6, \"datatype\": \"2\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + "{\"id\": 7, \"datatype\": \"1\", \"isorginattitem\": false, \"issave\": true, \"firstbsed\": \"2030-01-01\"}]}");
        view = HostTestSupport.openForm("wtp_qtcarrydown", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
    }

    private void fillModeB() {
        model.setValue("cdmode", "B");
        model.setValue("cdtype", "B");
        // A carry-down percent of 70 makes the form derive an expiry percent of 30, because the
        // two must add up to 100.
        model.setValue("cdpercent", new BigDecimal("70"));
        // Items 1 to 4 fill four different fields, so the same-item check passes and all four
        // items are effective by 2024.
        model.setValue("cdduration", 1L);
        model.setValue("cdpastduration", 2L);
        model.setValue("departduration", 3L);
        model.setValue("slmentattitem", 4L);
        model.setValue("offsetmode", "A");
        model.setValue("offsetseq", "A");
    }

    @Test
    public void savesModeBRuleAndShowsFieldsByMode() {
        // The item configuration field is hidden before a mode is chosen.
        assertEquals(Boolean.FALSE, view.getVisible("attitemconf"));
        fillModeB();
        assertEquals(Boolean.TRUE, view.getMustInput("offsetmode"));
        assertEquals(Boolean.TRUE, view.getVisible("cdpercent"));
        assertEquals(0, new BigDecimal("30").compareTo(model.getDataEntity().getBigDecimal("cdpastpercent")));
        // Filling mode B leaves cdstartdate at "B".
        assertEquals("B", model.getValue("cdstartdate"));

        assertTrue(view.invokeOperation("save").isSuccess());
        List<DynamicObject> stored = MemoryStore.query("wtp_qtcarrydown", null, null);
        assertEquals(1, stored.size());
        assertEquals(1L, stored.get(0).getLong("cdduration.id"));
        // With no start delay chosen, cdsdelayvalue is stored as 0.
        assertEquals(0, stored.get(0).getInt("cdsdelayvalue"));
    }

    @Test
    public void modeChangesHideAndClearFields() {
        fillModeB();
        // Turning on the start delay shows its value field; mode C then resets the delay to false,
        // hides that field and clears and hides the expiry duration, but shows cdvdelay.
        model.setValue("cdsdelay", "1");
        assertEquals(Boolean.TRUE, view.getVisible("scdsdelayvalue"));
        model.setValue("cdmode", "C");
        assertFalse(model.getDataEntity().getBoolean("cdsdelay"));
        assertEquals(Boolean.FALSE, view.getVisible("scdsdelayvalue"));
        assertEquals(Boolean.FALSE, view.getVisible("cdpastduration"));
        assertNull(model.getValue("cdpastduration"));
        assertEquals(Boolean.TRUE, view.getVisible("cdvdelay"));
        // Mode A requires the past duration instead of the carry-down duration, and type A shows
        // the fixed value field.
        model.setValue("cdmode", "A");
        assertEquals(Boolean.TRUE, view.getMustInput("pastduration"));
        assertEquals(Boolean.FALSE, view.getMustInput("cdduration"));
        model.setValue("cdtype", "A");
        assertEquals(Boolean.TRUE, view.getVisible("scdvalue"));
    }

    @Test
    public void itemPickerNeedsEffectiveDateAndListsOnlyValidDurationItems() {
        // Without an effective date the item lookup returns null and asks for the date.
        model.setValue("bsed", null);
        assertNull(view.openF7("cdduration", 0));
        assertTrue(view.getNotifications().contains("请按要求填写“生效日期”。"));

        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // With a date set, only items of data type "1", not flagged and effective by then, are
        // listed: 4 items.
        List<DynamicObject> rows = view.openF7("slmentattitem", 0);
        assertEquals(4, rows.size());
        for (DynamicObject row : rows) {
            assertTrue(row.getLong("id") <= 4L);
        }
    }

    @Test
    public void saveChecksPercentsOfTypeB() {
        fillModeB();
        // A carry-down percent of zero is refused for type B.
        model.setValue("cdpercent", BigDecimal.ZERO);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("结转比例不能为0。"));

        // Percents 70 and 20 are entered under type A, then switching back to B leaves a sum of
        // 90, which is not 100; saveandnew is refused and nothing is stored.
        model.setValue("cdtype", "A");
        model.setValue("cdpercent", new BigDecimal("70"));
        model.setValue("cdpastpercent", new BigDecimal("20"));
        model.setValue("cdtype", "B");
        assertFalse(view.invokeOperation("saveandnew").isSuccess());
        assertTrue(view.getNotifications().contains("“结转比例(%)”与“过期比例(%)”相加需等于100。"));
        assertTrue(MemoryStore.query("wtp_qtcarrydown", null, null).isEmpty());
    }

    @Test
    public void saveChecksItemsOfTheMode() {
        // Mode A without a past duration is refused; item 7 takes effect after 2024-01-01, and
        // using item 3 for both departure and settlement also fails, with both messages from one
        // save.
        model.setValue("cdmode", "A");
        model.setValue("departduration", 3L);
        model.setValue("slmentattitem", 3L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("过期时长不能为空。"));

        model.setValue("pastduration", 7L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("【过期时长】的最早生效时间需早于“生效时间”。"));
        assertTrue(view.getNotifications().contains("“离职时长”、“跨考勤管理组织结算时长”不能为同一个考勤项目。"));

        // Past duration 1 and settlement item 4 clear both checks, and the saved record is found
        // by its past duration.
        model.setValue("pastduration", 1L);
        model.setValue("slmentattitem", 4L);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(1, MemoryStore.query("wtp_qtcarrydown",
                Collections.singletonList(new QFilter("pastduration.id", "=", 1L)), null).size());
    }

    @Test
    public void saveWithoutAModeNamesTheEmptyItems() {
        // With no mode set, save names the empty departure duration.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("离职时长不能为空。"));
    }
}

/*
 * Checks the five self-service source forms on the mobile seed. Attendance items are picked by
 * data type and unit. The item lookup does not open before both are set, and changing them empties
 * the picked rows. The display dimension or business class presets data type and unit and decides
 * which fields are required. Daily detail sources keep checked bills in selectedbill, and picking
 * an already added item adds no second row.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The data sources of the self-service project (daily and person statistics,
 * daily details, period summaries, quotas).
 */
public class SelfServiceSourcesTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-mobile.json");
    }

    /**
     * The add-row operations open a list child, whose rows are what the lookup offered.
     */
    private static List<DynamicObject> lookupRows(FormView view) {
        return ((ListView) view.getLastChild()).getRows();
    }

    /**
     * Reads the attendance item id of an entry row.
     */
    private static long attitem(FormView view, int row) {
        return view.getModel().getEntryEntity("entryentity").get(row).getLong("attitem.id");
    }

    @Test
    public void statisticsSourceTakesItemsOrAKpiByDimension() {
        FormView view = HostTestSupport.openForm("wtp_dailystasource", OperationStatus.ADDNEW, null);
        view.click("newentry");
        // Adding a row before data type and unit are chosen only produces a notice.
        assertEquals("请先选择考勤项目数据类型与单位。", view.getNotifications().get(0));
        // Dimension "1" presets data type "1" and unit day and makes treatmentmeth required.
        view.setItemValue("showdimen", "1", 0);
        assertEquals("1", view.getModel().getValue("datatype"));
        assertEquals("day", view.getModel().getValue("unit"));
        assertEquals(Boolean.TRUE, view.getMustInput("treatmentmeth"));
        view.setItemValue("unit", "hour", 0);
        view.click("newentry");
        // With unit hour, the lookup offers two items.
        assertEquals(2, lookupRows(view).size());
        view.selectF7(Arrays.asList(501L, 502L));
        assertEquals(502L, attitem(view, 1));
        view.hyperLinkClick("attitem", 0);
        FormShowParameter detail = view.getLastChild().getFormShowParameter();
        assertEquals(501L, detail.getPkId());
        // A second click on the same link reuses the detail page's id instead of opening another
        // page.
        view.hyperLinkClick("attitem", 0);
        assertEquals(detail.getPageId(), view.getLastChild().getFormShowParameter().getPageId());

        // Dimension "4" empties the rows and the data type, requires a KPI, and keeps the KPI
        // lookup closed until applylayout is set.
        view.setItemValue("showdimen", "4", 0);
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
        assertNull(view.getModel().getValue("datatype"));
        assertEquals(Boolean.TRUE, view.getMustInput("teamhomekpi"));
        assertNull(view.openF7("teamhomekpi", 0));
        view.setItemValue("applylayout", "1", 0);
        assertEquals(1, view.openF7("teamhomekpi", 0).size());
        view.selectF7(Arrays.asList(451L));
        assertTrue(view.invokeOperation("save").isSuccess());
        // Changing the layout clears the chosen KPI.
        view.setItemValue("applylayout", "2", 0);
        assertNull(view.getModel().getValue("teamhomekpi"));
    }

    @Test
    public void itemLookupWaitsForTheDataTypeAndUnit() {
        FormView view = HostTestSupport.openForm("wtp_dailystasource", OperationStatus.ADDNEW, null);
        // A fresh form has neither data type nor unit, so the lookup does not open.
        assertNull(view.openF7("attitem", 0));
    }

    @Test
    public void personStatisticsSourceOffersSummaryItemsOnly() {
        FormView view = HostTestSupport.openForm("wtp_perstasource", OperationStatus.ADDNEW, null);
        view.setItemValue("showdimen", "3", 0);
        view.setItemValue("unit", "hour", 0);
        // Under dimension "3", no offered item has itemtype "1"; dimension "2" then presets data
        // type "0" and unit time.
        assertTrue(view.openF7("attitem", 0).stream().allMatch(r -> !"1".equals(r.getString("itemtype"))));
        view.setItemValue("showdimen", "2", 0);
        assertEquals("0", view.getModel().getValue("datatype"));
        assertEquals("time", view.getModel().getValue("unit"));
    }

    @Test
    public void dailyDetailSourceNeedsBillsWhenAbnormal() {
        FormView view = HostTestSupport.openForm("wtp_dailydetsource", OperationStatus.ADDNEW, null);
        // flexnormal is hidden on a new record.
        assertEquals(Boolean.FALSE, view.getVisible("flexnormal"));
        view.setItemValue("busclassify", "1", 0);
        // Business class "1" makes bills required, so save fails until one is checked.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("请填写“考勤单据”。", view.getNotifications().get(0));
        view.setItemValue("b", true, 0);
        view.setItemValue("d", true, 0);
        // Each checked bill adds its upper-case code, and unchecking d takes ",D," out again,
        // leaving ",B,".
        assertEquals(",B,D,", view.getModel().getValue("selectedbill"));
        view.setItemValue("d", false, 0);
        assertEquals(",B,", view.getModel().getValue("selectedbill"));
        assertTrue(view.invokeOperation("save").isSuccess());

        FormView stored = HostTestSupport.openForm("wtp_dailydetsource", OperationStatus.EDIT,
                view.getModel().getDataEntity().getPkValue());
        // The stored ",B," is read back into check box b.
        assertEquals(Boolean.TRUE, stored.getModel().getValue("b"));
        stored.setItemValue("d", true, 0);
        assertTrue(stored.getModel().getDataChanged());
        // Business class "0" makes unit required and selectedbill optional.
        stored.setItemValue("busclassify", "0", 0);
        assertEquals(Boolean.TRUE, stored.getMustInput("unit"));
        assertEquals(Boolean.FALSE, stored.getMustInput("selectedbill"));
    }

    @Test
    public void periodSummarySourceAddsMatchingItemsOnce() {
        FormView view = HostTestSupport.openForm("wtp_persumsource", OperationStatus.ADDNEW, null);
        // Data type "0" presets unit time.
        view.setItemValue("datatype", "0", 0);
        assertEquals("time", view.getModel().getValue("unit"));
        view.click("newentry");
        view.selectF7(Arrays.asList(504L));
        // Data type "1" clears the unit and the rows picked under "0".
        view.setItemValue("datatype", "1", 0);
        assertNull(view.getModel().getValue("unit"));
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
        view.setItemValue("unit", "hour", 0);
        view.click("newentry");
        // With unit hour the lookup offers 502 and 503. Once both are added it offers none, and
        // picking 502 again adds no row.
        assertEquals(Arrays.asList(502L, 503L), Arrays.asList(lookupRows(view).get(0).getLong("id"), lookupRows(view).get(1).getLong("id")));
        view.selectF7(Arrays.asList(502L, 503L));
        view.click("newentry");
        assertTrue(lookupRows(view).isEmpty());
        view.selectF7(Arrays.asList(502L));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void quotaSourceAddsItemsThroughItsFilteredLookup() {
        FormView view = HostTestSupport.openForm("wtp_quotasource", OperationStatus.ADDNEW, null);
        view.setItemValue("datatype", "1", 0);
        view.setItemValue("unit", "hour", 0);
        // This form adds rows through the addentry operation instead of newentry.
        view.invokeOperation("addentry");
        view.selectF7(Arrays.asList(502L));
        // Changing the unit empties the picked rows.
        view.setItemValue("unit", "day", 0);
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
        view.invokeOperation("addentry");
        assertEquals(2, lookupRows(view).size());
        view.selectF7(Arrays.asList(505L));
        // The attitem lookup on row 0 returns null, while the last list still shows two rows;
        // picking 505 again with 506 leaves two rows.
        assertNull(view.openF7("attitem", 0));
        assertEquals(2, lookupRows(view).size());
        view.selectF7(Arrays.asList(505L, 506L));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(506L, attitem(view, 1));
        // The number link on row 1 opens the detail page of item 506.
        view.hyperLinkClick("attitemnumber", 1);
        assertEquals(506L, view.getLastChild().getFormShowParameter().getPkId());
        assertTrue(view.invokeOperation("save").isSuccess());
    }
}

/*
 * Checks the attendance period list and the lookups around it, on data read from
 * seed-attperiod.json before each test. The maintenance operation refuses a disabled period and
 * reuses one page across calls. A plain lookup narrows to a single period. The tree lookup filters
 * entries by the clicked node and keeps its selected-list control in step with the selection. The
 * entry lookup on wtp_perattperiod narrows by useorg. The ascription form needs a split time in
 * mode C, and its list returns the selection to an opener.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The attendance period list, its tree F7 and entry F7 controller, and the date
 * ascription rule form and list.
 */
public class AttPeriodListsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attperiod.json");
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        // Maps rows to primary keys, so order and membership are compared as one list.
        return Arrays.asList(rows.stream().map(DynamicObject::getPkValue).toArray());
    }

    @Test
    public void maintenanceOpensOnlyAnEnabledPeriodAndReusesItsPage() {
        ListView list = HostTestSupport.openList("wtp_attperiod");
        assertEquals(Arrays.asList(301L, 302L, 303L), ids(list.getRows()));
        list.select(Collections.singletonList(302L));
        // Maintenance on 302 fails with the disabled-data message.
        assertTrue(!list.invokeOperation("period-maintenance").isSuccess());
        assertEquals("禁用的数据不允许维护期间数据。", list.getNotifications().get(0));
        list.select(Collections.singletonList(301L));
        list.invokeOperation("period-maintenance");
        list.invokeOperation("period-maintenance");
        FormShowParameter first = list.getShownForms().get(0);
        assertEquals("true", first.getCustomParam("isShowMaintenance"));
        // Invoking maintenance twice shows two forms with the same page id, so the second call
        // reuses the first page, where begindate of row 0 is editable.
        assertEquals(first.getPageId(), list.getShownForms().get(1).getPageId());
        assertEquals(Boolean.TRUE, list.getLastChild().getEnable("begindate[0]"));
    }

    @Test
    public void lookupListsOnlyAuditedEnabledPeriods() {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtp_attperiod");
        param.setLookUp(true);
        ListView list = (ListView) Host.open(param, null, null);
        // Of the listed periods 301 to 303, only 301 passes the lookup's filter.
        assertEquals(Collections.singletonList(301L), ids(list.getRows()));
    }

    private ListView openTree() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("wtp_attperiodtreelistf7");
        param.setBillFormId("wtp_attperiodentry");
        param.setLookUp(true);
        param.setMultiSelect(true);
        // The tree gets useorg as the string "100000", while the entry lookup below passes it as a
        // long.
        param.setCustomParam("useorg", "100000");
        return (ListView) Host.open(param, null, null);
    }

    @Test
    public void treeListsThePeriodsOfTheClickedNode() {
        ListView tree = openTree();
        // Entries come newest first, 3012 before 3011, and ticking containsdisenable adds 3021.
        assertEquals(Arrays.asList(3012L, 3011L), ids(tree.getRows()));
        tree.getModel().setValue("containsdisenable", true);
        assertEquals(Arrays.asList(3012L, 3011L, 3021L), ids(tree.getRows()));
        tree.clickNode("302");
        assertEquals(Collections.singletonList(3021L), ids(tree.getRows()));
        tree.clickNode("-1");
        tree.select(Arrays.asList(3011L, 3021L));
        F7SelectedList selected = tree.getControl("selectedlistap");
        // The selected list shows each pick as id=number. Removing 3011 deselects it, and removing
        // with null clears the whole selection.
        assertEquals("[3011=KQ202401, 3021=BZ20240101]", selected.getItems().toString());
        selected.remove("3011");
        assertEquals(Collections.singletonList(3021L), Arrays.asList(tree.getSelectedRows().getPrimaryKeyValues()));
        selected.remove(null);
        assertEquals(0, tree.getSelectedRows().size());
    }

    @Test
    public void entryLookupOffersOnlyThePeriodsOfTheUseOrg() {
        FormView form = HostTestSupport.openForm("wtp_perattperiod", OperationStatus.ADDNEW, null);
        // Without useorg the F7 offers three rows; with 100000 it offers 3011 and 3012 in
        // ascending order, unlike the tree.
        assertEquals(3, form.openF7("periodentry", 0).size());
        List<DynamicObject> rows = form.openF7("periodentry", 0, Collections.singletonMap("useorg", 100000L));
        assertEquals(Arrays.asList(3011L, 3012L), ids(rows));
    }

    @Test
    public void ascriptionSplitTimeIsRequiredForModeC() {
        FormView form = HostTestSupport.openForm("wtp_mhsascription", OperationStatus.EDIT, 201L);
        assertEquals(Boolean.FALSE, form.getMustInput("nhbegintime"));
        // Mode C makes nhbegintime required, so submit fails until it has a value.
        form.getModel().setValue("noholidayascription", "C");
        assertEquals(Boolean.TRUE, form.getMustInput("nhbegintime"));
        assertTrue(!form.invokeOperation("submit").isSuccess());
        assertEquals("请按要求填写“切分开始时间点”。", form.getNotifications().get(0));
        form.getModel().setValue("nhbegintime", 8L);
        assertTrue(form.invokeOperation("save").isSuccess());
    }

    @Test
    public void ascriptionListReturnsItsSelectionToTheOpener() {
        FormView opener = HostTestSupport.openForm("wtp_attperiod", OperationStatus.ADDNEW, null);
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtp_mhsascription");
        // The callback targets the opener's first plugin under key mhsa; closing the list logs
        // that it returned the selected 202.
        param.setCloseCallBack(new kd.bos.form.CloseCallBack(opener.getPlugins().get(0), "mhsa"));
        opener.showForm(param);
        ListView list = (ListView) opener.getLastChild();
        assertEquals(Arrays.asList(202L, 201L), ids(list.getRows()));
        list.select(Collections.singletonList(202L));
        list.close();
        assertTrue(Host.drain().stream().anyMatch(l -> l.endsWith("closed returning [202]")));
        ListView alone = HostTestSupport.openList("wtp_mhsascription");
        alone.close();
        // Opened on its own, the list has no parent, so closing it returns to no opener.
        assertNull(alone.getParentView());
    }
}

/*
 * Runs the personal attendance period list and the attendance period parameter form against data
 * seeded into the in-memory store before each test. The delete tests go through one helper that
 * selects a single row, runs the delete operation and returns the message shown, so each step of a
 * sequence can be checked in turn. Other tests open the list through the parameter form or through
 * list show parameters, and check the rows, filters and child forms that result.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The personal attendance period list and the attendance period parameters.
 */
public class PerAttPeriodListTest {

    /**
     * Opened again in each setUp, so every test starts from a freshly seeded store and a list with
     * no notifications.
     */
    private ListView list;

    @Before
    public void setUp() {
        // Seeding has to come before opening the list, because the list reads its rows from the
        // store when it opens.
        HostTestSupport.seedFile("seed-attperiod.json");
        list = HostTestSupport.openList("wtp_perattperiod");
    }

    /**
     * Notifications are cleared first so that index 0 holds this attempt's message and not one
     * left from an earlier delete. The helper returns null on success, or else the first
     * notification.
     */
    private String delete(long id) {
        list.getNotifications().clear();
        list.select(Collections.singletonList(id));
        boolean done = list.invokeOperation("delete").isSuccess();
        return done ? null : list.getNotifications().get(0);
    }

    @Test
    public void deleteOnlyTakesTheLastFreePeriodOfAFile() {
        // The order matters. 403 is refused by its state, 404 because it is referenced, and 401
        // because a later period (402) exists for its file. Once 402 is deleted, 401 is the last
        // period of its file and deletes too.
        assertEquals("李四的考勤期间“KQ202401”已冻结、锁定或归档，不允许删除。", delete(403));
        assertEquals("只能从最后一个期间起连续删除人员考勤期间。", delete(401));
        assertEquals("王五的考勤期间“KQ202402”已被引用，不允许删除。", delete(404));
        assertEquals(null, delete(402));
        // Checks that the row is removed from the store, not just hidden in the list.
        assertEquals(null, MemoryStore.load("wtp_perattperiod", 402));
        assertEquals(null, delete(401));
    }

    @Test
    public void deleteIsBlockedByAFreezeOverlappingThePeriod() {
        // A freeze from 2024-02-10 to 2024-02-20 on file 701 overlaps period 402, so the delete is
        // refused with a message that names the period's person.
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtte_attstate\": [{\"attfile\": 701,"
                + " \"frozenstartdate\": \"2024-02-10\", \"frozenenddate\": \"2024-02-20\"}]}"));
        assertTrue(delete(402).contains("张三"));
        // Adds a later period 405 for the same file and then deletes the freeze rows. Deleting 402
        // now fails on the last-period rule instead of the freeze.
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtp_perattperiod\": [{\"id\": 405,"
                + " \"attfileid\": 701, \"attperson\": {\"name\": \"张三\"}, \"startdate\": \"2024-03-05\", \"enddate\": \"2024-03-31\"}]}"));
        MemoryStore.delete("wtte_attstate", null);
        assertEquals("只能从最后一个期间起连续删除人员考勤期间。", delete(402));
    }

    @Test
    public void discardedFileListsBothStatuses() {
        // The added row has business status "0". The list opened with usablestatus "-1" is
        // expected to show five rows, so rows of more than one status are included.
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtp_perattperiod\": [{\"id\": 405,"
                + " \"busistatus\": \"0\", \"attfileid\": 701, \"startdate\": \"2024-03-01\"}]}"));
        kd.bos.list.ListShowParameter param = new kd.bos.list.ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId("wtp_perattperiod");
        param.setCustomParam("usablestatus", "-1");
        ListView discarded = (ListView) kd.bos.host.Host.open(param, null, null);
        assertEquals(5, discarded.getRows().size());
    }

    @Test
    public void fileFilterIsTurnedToTheFileBoid() {
        // Filtering on file id 7021 leaves only period 403, which shows the filter is matched
        // through the file's boid.
        list.search(Collections.singletonMap("attfileid.id", 7021L));
        assertEquals(Collections.singletonList(403L), Arrays.asList(list.getRows().stream().map(r -> r.getPkValue()).toArray()));
        // The file F7 on the same field offers two choices.
        assertEquals(2, list.filterF7("attfileid.id").size());
    }

    @Test
    public void operationsOpenSyncResultsAndThePeriod() {
        // synattperiod opens the sync dialog and passes this list's entity number to it as
        // customHREntityNumber.
        list.invokeOperation("synattperiod");
        assertEquals("wtp_attperiodsyn", list.getLastChild().getFormShowParameter().getFormId());
        assertEquals("wtp_perattperiod", list.getLastChild().getFormShowParameter().getCustomParam("customHREntityNumber"));
        // The dialog returns task id 901 and then closes. The close callback opens that task's
        // sync detail form.
        list.getLastChild().returnDataToParent(901L);
        list.getLastChild().close();
        assertEquals("wtp_periodsyndetail", list.getLastChild().getFormShowParameter().getFormId());
        // periodsynlog opens the sync result list, which shows two rows for the seed.
        list.invokeOperation("periodsynlog");
        assertEquals(2, ((ListView) list.getLastChild()).getRows().size());
        // Clicking the period name on row 0 opens period 301 read-only.
        list.hyperLinkClick("period_name", 0);
        assertEquals(OperationStatus.VIEW, list.getLastChild().getFormShowParameter().getStatus());
        assertEquals(301L, list.getLastChild().getModel().getDataEntity().getLong("id"));
    }

    @Test
    public void listFiltersDefaultToTheOpenerFilesAndDates() {
        // The opener passes file ids as a bracketed string along with a February date range. Only
        // period 404 matches both.
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("attfile", "[702,703]");
        params.put("startDateStr", "2024-02-01");
        params.put("endDateStr", "2024-02-29");
        FormView opener = HostTestSupport.openForm("wtp_attperiodparam", OperationStatus.ADDNEW, null);
        opener.showForm(kd.wtc.wtp.business.attperiod.PerAttPeriodDataService.getInstance()
                .showPerAttPeriod("p1", params, Collections.emptySet()));
        ListView filtered = (ListView) opener.getLastChild();
        assertEquals(Collections.singletonList(404L), Arrays.asList(filtered.getRows().stream().map(r -> r.getPkValue()).toArray()));
    }

    @Test
    public void orgFilterDefaultsToTheOpenerFilesOrg() {
        kd.bos.dataentity.entity.DynamicObject file = MemoryStore.load("wtp_attfilebase", 7031L);
        // Moving file 7031 to org 100001 puts it outside the default org 100000. The list then
        // keeps 403, 402 and 401 in that order.
        file.set("org_id", 100001L);
        MemoryStore.save(file);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("perAttPeriodListDefaultOrg", "100000");
        FormView opener = HostTestSupport.openForm("wtp_attperiodparam", OperationStatus.ADDNEW, null);
        opener.showForm(kd.wtc.wtp.business.attperiod.PerAttPeriodDataService.getInstance()
                .showPerAttPeriod("p1", params, Collections.emptySet()));
        ListView filtered = (ListView) opener.getLastChild();
        assertEquals(Arrays.asList(403L, 402L, 401L), Arrays.asList(filtered.getRows().stream().map(r -> r.getPkValue()).toArray()));
    }

    @Test
    public void parameterSwitchesShowRequireAndCheckTheirFields() {
        FormView form = HostTestSupport.openForm("wtp_attperiodparam", OperationStatus.ADDNEW, null);
        // A new parameter form defaults customday to "15" and starts with the two dependent fields
        // hidden.
        assertEquals("15", form.getModel().getValue("customday"));
        assertEquals(Boolean.FALSE, form.getVisible("countmsgrange"));
        assertEquals(Boolean.FALSE, form.getVisible("settletypeflex"));
        // Turning the display flag on makes traveltag required.
        form.getModel().setValue("isdisplaytag", true);
        assertEquals(Boolean.TRUE, form.getMustInput("traveltag"));
        // A format string in this shape is rejected: the value is reset to null and a format
        // notice is shown.
        form.getModel().setValue("attachmentformat", "pdf, doc");
        assertEquals(null, form.getModel().getValue("attachmentformat"));
        assertEquals("格式不正确。", form.getNotifications().get(0));
        // Switching overtime off hides its unit and resets the range from 3 to 1.
        form.getModel().setValue("otrange", 3L);
        form.getModel().setValue("otenable", false);
        assertEquals(Boolean.FALSE, form.getVisible("otunit"));
        assertEquals(1L, form.getModel().getDataEntity().getLong("otrange"));
        // An empty sign-card unit falls back to "month".
        form.getModel().setValue("signcardunit", "");
        assertEquals("month", form.getModel().getValue("signcardunit"));
        // Disabling the parameter hides enabledate and clears its value.
        form.getModel().setValue("isenable", false);
        assertFalse(form.getVisible("enabledate"));
        assertNull(form.getModel().getValue("enabledate"));
        form.click("showsettledemo");
        assertEquals("wtte_settletypetip", form.getLastChild().getFormShowParameter().getFormId());
    }
}

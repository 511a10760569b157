/*
 * Tests the attendance file version list. Each test opens the version list for one file of the
 * shared seed and reads two things: the rows it shows, and the operation-column and form-opening
 * messages the host writes to its log. Some tests edit stored rows between operations. This works
 * because each operation reads the store afresh, so the open list sees the edits. Log checks
 * depend on draining the host log first, so that only the messages from the step under test
 * remain.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * The attendance file version list's base plug-in: the file's versions, its operation column, the
 * revise log, revise and adjust with their checks, edit with its selection checks.
 */
public class AttFileBaseListTest {

    @Before
    public void setUp() {
        // Reseeds before each test, so the row edits one test makes through set() do not carry
        // into the next test.
        AttFileBaseTestSupport.seed();
    }

    /**
     * Opens the version list with the same id passed as both attfileid and boid. The host returns
     * a generic view, which is cast to ListView.
     */
    private static ListView versions(long boId) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtp_attfilebaseversion");
        param.setCustomParam("attfileid", boId);
        param.setCustomParam("boid", boId);
        return (ListView) Host.open(param, null, null);
    }

    /**
     * Joins the log lines gathered since the last drain and empties the log. A plain Host.drain()
     * call is used elsewhere only to throw away earlier output.
     */
    private static String drain() {
        return String.join("\n", Host.drain());
    }

    /**
     * Loads, changes and saves a store row in place. The list is not reopened; the next operation
     * reads the new value.
     */
    private static void set(String entity, long id, String field, Object value) {
        DynamicObject row = MemoryStore.load(entity, id);
        row.set(field, value);
        MemoryStore.save(row);
    }

    @Test
    public void listsTheFilesVersionsAndOpensTheReviseLogOfARecordedVersion() {
        Host.drain();
        ListView list = versions(701L);
        // File 701 shows only version 7011. The list filters drop the current version and any row
        // whose datastatus is -4, and the next assertion checks that both filters are present.
        assertEquals(Collections.singletonList(7011L), AttFileBaseTestSupport.ids(list.getRows()));
        String filters = list.getFilters().toString();
        assertTrue(filters, filters.contains("iscurrentversion = '0'") && filters.contains("datastatus != '-4'"));
        // The seeded revise record has one log entry, so row 0 offers reviserecord next to edit
        // and revisefile.
        assertTrue(drain().contains("row 0 listoperationcolumnap1: [edit, revisefile, reviserecord]"));
        list.select(Collections.singletonList(7011L));
        list.invokeOperation("reviserecord");
        // The slide form receives the selected row as pkId, together with its file id as boid and
        // the version entity.
        assertTrue(drain().contains("showSlideBill[{formId=wtp_revisepage, params={entity=wtp_attfilebaseversion, boid=701, pkId=7011}}]"));
        // the name opens the file's detail; another link opens the version in a new tab
        list.hyperLinkClick("textname", 0);
        assertTrue(drain().contains("show form wtp_attfiledetail"));
        list.hyperLinkClick("number", 0);
        assertTrue(drain().contains("show form wtp_attfilebaseversion pk=7011 status=EDIT show=MainNewTabPage"));
    }

    @Test
    public void aZeroReviseCountSticksAndHidesTheLog() {
        // a record without a log (count 0) before the seed's record of one entry
        MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"hbp_reviserecord\": [{\"id\": 9600,"
                + " \"entitynumber\": \"wtp_attfilebase\", \"boid\": 701, \"versionid\": 7011}]}"));
        // The extra record 9600 is seeded first and has no log entries, so its count of 0 decides
        // the column and reviserecord is left out.
        Host.drain();
        versions(701L);
        assertTrue(drain().contains("row 0 listoperationcolumnap1: [edit, revisefile]"));
    }

    @Test
    public void aDiscardedFileLosesEditAndReviseAndRefusesEdit() {
        Host.drain();
        ListView list = versions(703L);
        // Both versions of the discarded file 703 are listed, but row 0 gets an empty operation
        // column.
        assertEquals(Arrays.asList(7031L, 7032L), AttFileBaseTestSupport.ids(list.getRows()));
        String log = drain();
        assertTrue(log.contains("row 0 listoperationcolumnap1: []"));
        list.select(Collections.singletonList(7031L));
        list.invokeOperation("edit");
        // Edit is still refused, with the discard message, even though the column no longer offers
        // it.
        assertTrue(drain().contains(AttFileKDString.getAttFileDiscard()));
    }

    @Test
    public void editNeedsExactlyOneRow() {
        ListView list = versions(701L);
        Host.drain();
        // No row is selected yet, so the select-data prompt appears. After two rows are selected,
        // edit is refused as a multi-selection and the modify form never opens.
        list.invokeOperation("edit");
        assertTrue(drain().contains("请选择要执行的数据。"));
        list.select(Arrays.asList(7011L, 7021L));
        list.invokeOperation("edit");
        String log = drain();
        assertTrue(log.contains("不支持选中多条数据"));
        assertFalse(log.contains("show form wtp_attfilemodify"));
    }

    @Test
    public void reviseIsRefusedForDiscardedDeletedAndSettledVersions() {
        ListView list = versions(701L);
        list.select(Collections.singletonList(7011L));
        set("wtp_attfilebase", 7011L, "datastatus", "-1");
        Host.drain();
        list.invokeOperation("revisefile");
        assertTrue(drain().contains(AttFileKDString.getAdjustDiscardVersionTips()));
        set("wtp_attfilebase", 7011L, "datastatus", "-2");
        list.invokeOperation("revisefile");
        assertTrue(drain().contains(AttFileKDString.getAdjustDeleteVersionTips()));
        set("wtp_attfilebase", 7011L, "datastatus", "1");
        // settled up to the position's start date (2024-01-01): refused; one day earlier: opened
        set("wtp_attstateinfo", 9501L, "storageto", MemoryStore.parseDate("2024-01-01"));
        // storageto now reaches the position's start date. revisefile and adjust both give the
        // same settled tip, and the adjust form stays closed.
        list.invokeOperation("revisefile");
        String log = drain();
        assertTrue(log.contains(AttFileKDString.getAdjustHaveBeenSettledTips()));
        assertFalse(log.contains("show form wtp_attfilebaseadjust"));
        list.invokeOperation("adjust");
        assertTrue(drain().contains(AttFileKDString.getAdjustHaveBeenSettledTips()));
        set("wtp_attstateinfo", 9501L, "storageto", MemoryStore.parseDate("2023-12-31"));
        list.invokeOperation("revisefile");
        // With storageto one day earlier, revise opens the adjust form as a modal in ADDNEW.
        // cache_type carries the operation name and cache_boid carries the file id.
        assertTrue(drain().contains("show form wtp_attfilebaseadjust status=ADDNEW show=Modal params={selectattfileversionid=7011, cache_type=revisefile, cache_boid=701}"));
    }
}

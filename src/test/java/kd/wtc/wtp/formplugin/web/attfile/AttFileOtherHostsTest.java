/*
 * Exercises plug-ins that work outside the file form by calling their entry points directly
 * against the seeded in-memory store. These are the OpenAPI query filter, the export row rewrite,
 * the checks on file import and schedule import rows, and the list import that saves files. Each
 * test reads back the store, the rows it mutated, the import logger or the lines drained from the
 * host log.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;

/**
 * The file's other hosts: the OpenAPI query, the export, the file import, the
 * schedule import and the file list's import update.
 */
public class AttFileOtherHostsTest {

    @Before
    public void setUp() {
        AttFileBaseTestSupport.seed();
    }

    /**
     * Wraps the request body under the data key, the key the OpenAPI plug-in reads its date range
     * from. Returns the filter the plug-in builds on top of the given one.
     */
    private static QFilter query(QFilter filter, String data) {
        Map<String, Object> req = new HashMap<>();
        req.put("data", data);
        return new AttFileOpenApiQueryPlugin().getFilter(filter, req);
    }

    /**
     * Returns the error code of the KDBizException that the query raises for the given body.
     * Reaching fail means nothing was thrown. The trailing return is never reached, because fail
     * throws.
     */
    private static String refusal(String data) {
        try {
            query(new QFilter("iscurrentversion", "=", true), data);
        } catch (KDBizException e) {
            return e.getErrorCode().getCode();
        }
        fail("not refused: " + data);
        return null;
    }

    @Test
    public void openApiQueryKeepsUsableFilesAndChecksTheDateRange() {
        // A one-day range on 2024-01-01 keeps four of the seeded files. Their ids come back in
        // this order from the store query.
        QFilter filter = query(new QFilter("iscurrentversion", "=", true), "{\"bsed\":\"2024-01-01\",\"bsled\":\"2024-01-01\"}");
        assertEquals(Arrays.asList(701L, 702L, 704L, 705L),
                AttFileBaseTestSupport.ids(MemoryStore.query("wtp_attfilebase", Collections.singletonList(filter), "id")));
        // A start date after the end date is refused with one code, and an end date with no start
        // date is refused with another.
        assertEquals("ATT_FILE_1002", refusal("{\"bsed\":\"2024-12-31\",\"bsled\":\"2024-01-01\"}"));
        assertEquals("ATT_FILE_1001", refusal("{\"bsled\":\"2024-01-01\"}"));
        // With no incoming filter and an empty body, the plug-in returns null instead of a filter.
        assertNull(query(null, "{}"));
    }

    /**
     * Builds one export row as a map from column index to a key/value map. Column 0 holds the file
     * number, and column 1 holds the first quota effective date the plug-in may fill.
     */
    private static Map<Integer, Map<String, Object>> row(String number, String date) {
        Map<Integer, Map<String, Object>> row = new LinkedHashMap<>();
        row.put(0, new HashMap<>(JSONObject.parseObject("{\"key\":\"number\",\"val\":\"" + number + "\"}")));
        row.put(1, new HashMap<>(JSONObject.parseObject("{\"key\":\"qtfirsteffectdate\",\"val\":\"" + date + "\"}")));
        return row;
    }

    @Test
    public void exportWritesTheFirstQuotaDateOfTheFilesPerson() {
        // Only F001 gets a date written. F002 gets none, so its empty value stays empty, and the
        // F009 row keeps its preset value x.
        List<Map<Integer, Map<String, Object>>> rows = Arrays.asList(row("F001", ""), row("F002", ""), row("F009", "x"));
        new AttFileExportPlugin().beforeWriteData(new BeforeWriteDataEventArgs(rows));
        assertEquals("2024-03-01", rows.get(0).get(1).get("val"));
        assertEquals("", rows.get(1).get(1).get("val"));
        assertEquals("x", rows.get(2).get(1).get("val"));
    }

    /**
     * Turns each JSON string into an import row numbered from 1 in input order. The logger keys
     * its messages by this number.
     */
    private static List<ImportBillData> rows(String... json) {
        List<ImportBillData> rows = new ArrayList<>();
        for (String row : json) {
            rows.add(new ImportBillData(JSONObject.parseObject(row), rows.size() + 1));
        }
        return rows;
    }

    @Test
    public void fileImportDropsRowsWithoutOrWithARepeatedPerson() {
        AttFileImportPlugin plugin = new AttFileImportPlugin();
        assertEquals(Arrays.asList("radiofield1", "radiofield2"), plugin.getDefaultLockUIs());
        // Row 2 has no person and row 3 repeats row 1's person, so both are logged and dropped.
        // Row 4's empty person object is not rejected by these checks, which leaves two stored
        // rows.
        ImportLogger logger = plugin.importRows("wtp_attfileimport", rows("{\"number\":\"F101\",\"person\":{\"number\":\"P1\"}}",
                "{\"number\":\"F102\"}", "{\"number\":\"F103\",\"person\":{\"number\":\"P1\"}}", "{\"number\":\"F104\",\"person\":{}}"));
        assertEquals("[人员不能为空。]", logger.getLogCache().get(2).toString());
        assertEquals("[新增导入人员不能重复。]", logger.getLogCache().get(3).toString());
        assertEquals(2, MemoryStore.query("wtp_attfileimport", Collections.emptyList(), "id").size());
    }

    @Test
    public void scheduleImportTakesTheFilesRangeOnTimeHistoryPagesAndItsOrg() {
        // The first row names a seeded file and carries an early start date. The second row names
        // a number that matches no file.
        List<ImportBillData> rows = rows("{\"attfileid\":{\"number\":\"F001\"},\"bsed\":\"2020-01-01\"}",
                "{\"attfileid\":{\"number\":\"F404\"}}");
        new AttFileScheduleImportPlugin().importRows("wtp_wsschedule", rows);
        // On wtp_wsschedule, the start date is replaced by a date value taken from the file, and
        // the file's org is written as a number object. A row whose file is not found gets no org.
        assertEquals(MemoryStore.parseDate("2024-01-01"), rows.get(0).getData().get("bsed"));
        assertEquals("ORG01", rows.get(0).getData().getJSONObject("org").getString("number"));
        assertNull(rows.get(1).getData().get("org"));
        List<ImportBillData> plan = rows("{\"attfileid\":{\"number\":\"F002\"},\"bsed\":\"2020-01-01\"}");
        // On wtp_vpschedule, the given start date stays the raw imported string.
        new AttFileScheduleImportPlugin().importRows("wtp_vpschedule", plan);
        assertEquals("2020-01-01", plan.get(0).getData().get("bsed"));
    }

    @Test
    public void importUpdateMatchesFilesToServiceRecordsAndMarksManagedOnes() {
        // Opens the list for the file entity and runs a save import of three rows through it.
        // ImportRun returns the entities that were saved.
        kd.bos.mvc.list.ListView list = kd.wtc.wtp.formplugin.HostTestSupport.openList("wtp_attfilebase");
        List<kd.bos.dataentity.entity.DynamicObject> saved = kd.bos.host.ImportRun.run(list, "wtp_attfilebase", "save",
                com.alibaba.fastjson.JSON.parseArray("[{\"number\":\"F001\",\"person\":{\"number\":\"P001\"},"
                        + "\"employee\":{\"number\":\"P001\"},\"adminorg\":{\"number\":\"D02\"},"
                        + "\"position\":{\"number\":\"POS02\"},\"affiliateadminorg\":{\"number\":\"D01\"}},"
                        + "{\"number\":\"F009\",\"person\":{\"number\":\"P002\"},\"position\":{\"number\":\"POS01\"}},"
                        + "{\"number\":\"F010\",\"position\":{\"number\":\"POS03\"}}]"));
        // Only two of the three rows are saved. The first carries the matched depemp and
        // empposorgrel ids and is flagged as managed. The second gets no relation.
        assertEquals(2, saved.size());
        assertEquals(3002L, saved.get(0).getLong("depemp.id"));
        assertEquals(8004L, saved.get(0).getLong("empposorgrel.id"));
        assertEquals(true, saved.get(0).getBoolean("ismanaged"));
        assertNull(saved.get(1).get("empposorgrel"));
        // The import option the host logs for the list is pinned by its exact text, including the
        // relation failure list it carries.
        assertEquals(true, kd.bos.host.Host.drain().contains(
                "[bos_list] import operation option wtp_attfilebase {importEmpPoOrgRelFailList=[0]}"));
    }
}

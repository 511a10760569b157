/*
 * Tests the time-resolve form over seeded split data. Picking a time system sets which item fields
 * are required or visible. Picking a combination fills the entry with composition rows and shows
 * the result columns in use. Saving writes one wtp_columnmap record per trigger total, keyed by
 * the resolve's id. The second test reopens stored record 1301 and checks the visible column and
 * the clearing behaviour.
 */
package kd.wtc.wtp.formplugin.web.timeresolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TimeResolveEditTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-timesplit.json");
    }

    @Test
    public void combinationGivesOneRowPerSubsetAndSaveMapsTheTriggerColumns() {
        FormView view = HostTestSupport.openForm("wtp_timeresolve", OperationStatus.ADDNEW, null);
        view.getModel().setValue("timesystem", "1");
        // Time system "1" makes shouldattitem mandatory.
        assertTrue(view.getMustInput("shouldattitem"));
        view.getModel().setValue("timecombine", 1201L);
        List<Object> rows = view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.get("composition")).collect(Collectors.toList());
        // The default row, then each single period, then each shift period paired with the date
        // type; the two shift periods are never paired with each other.
        assertEquals(Arrays.asList("默认", "上班段", "休息段", "工作日", "上班段+工作日", "休息段+工作日"), rows);
        // Composition ids join member ids with "+", so row 4, 上班段+工作日, holds 801+611.
        assertEquals("801+611", view.getModel().getValue("compositionid", 4));
        assertTrue(view.getVisible("result3"));
        view.getModel().setValue("shouldattitem", 901L);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object id = view.getModel().getDataEntity().getPkValue();
        // The column mappings are read back through the saved record's primary key.
        List<String> columns = MemoryStore.query("wtp_columnmap",
                java.util.Collections.singletonList(new QFilter("timeresolve", "=", id)), "columnname").stream()
                .map(r -> r.getString("columnname") + ":" + r.getLong("totalid")).collect(Collectors.toList());
        // Total 1101 maps to result2 and total 1102 to result3.
        assertEquals(Arrays.asList("result2:1101", "result3:1102"), columns);
    }

    @Test
    public void storedResolveShowsItsMappedColumnAndTheTimeSystemFields() {
        FormView view = HostTestSupport.openForm("wtp_timeresolve", OperationStatus.EDIT, 1301L);
        // Record 1301 shows only the column it maps, result2.
        assertTrue(view.getVisible("result2"));
        assertFalse(view.getVisible("result3"));
        view.getModel().setValue("timesystem", "3");
        // Time system "3" hides shouldattitem.
        assertFalse(view.getVisible("shouldattitem"));
        view.getModel().setValue("timecombine", null);
        // Clearing the combination removes every entry row.
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
    }

}

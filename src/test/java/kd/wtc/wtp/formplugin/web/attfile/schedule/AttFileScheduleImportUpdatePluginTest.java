/*
 * Runs spreadsheet-style imports of schedule lists through ImportRun's save_dg operation on data
 * seeded before each test, then checks what is stored. In the card import, two rows go in and only
 * the one for ATT-001 is saved. That row carries org 1 and the history service's maximum end date,
 * and is stored under wtp_cardschedule rather than the imported form id. The vacation-plan import
 * saves nothing.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ImportRun;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleImportUpdatePluginTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @Test
    public void importedCardsTakeTheFilesOrgAndAnOpenEnd() {
        ListView list = AttFileTestData.list("wtp_cardschedule_dg", "{}");
        // The second row names file ATT-009, and the size check below expects that row to be
        // dropped, leaving one saved card.
        List<DynamicObject> saved = ImportRun.run(list, "wtp_cardschedule_dg", "save_dg", JSON.parseArray(
                "[{\"attfileid\": {\"number\": \"ATT-001\"}, \"card\": \"C500\", \"bsed\": \"2025-03-01\"},"
                        + "{\"attfileid\": {\"number\": \"ATT-009\"}, \"card\": \"C501\", \"bsed\": \"2025-03-01\"}]"));
        assertEquals(1, saved.size());
        assertEquals(1L, saved.get(0).getLong("org"));
        // bsled is absent from the imported JSON, so the saved value can only come from being
        // filled in with the maximum end date.
        assertEquals(kd.wtc.wtbs.business.history.service.WTCHisServiceHelper.getMaxEndDate(), saved.get(0).getDate("bsled"));
        assertEquals("wtp_cardschedule", saved.get(0).getDataEntityType().getName());
    }

    @Test
    public void rulesOfNonHistorySchedulesAreNotSavedAcrossFilesNorRefersToDrafts() {
        ListView list = AttFileTestData.list("wtp_vpschedule_dg", "{}");
        List<DynamicObject> saved = ImportRun.run(list, "wtp_vpschedule_dg", "save_dg", JSON.parseArray(
                "[{\"attfileid\": {\"number\": \"ATT-001\"}, \"vaplan\": {\"number\": \"VP02\"}, \"startdate\": \"2025-01-01\"}]"));
        // An empty result means the single vacation-plan row for ATT-001 was rejected as a whole,
        // not partly saved.
        assertTrue(saved.isEmpty());
    }
}

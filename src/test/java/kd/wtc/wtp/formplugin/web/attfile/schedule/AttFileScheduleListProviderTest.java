/*
 * Reads computed row fields of the vacation-plan schedule list for two seeded files. For file
 * 1001's three rows, isshowline is true on all but the last and filestatus stays null. For file
 * 1002, the first row carries filestatus "-1".
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleListProviderTest {

    @Test
    public void everyRowButTheLastShowsTheLineAndADiscardedFilesRowsShowItsStatus() {
        AttFileTestData.seed();
        List<DynamicObject> rows = AttFileTestData.list("wtp_vpschedule", "{\"boid\": 1001}").getRows();
        assertTrue(rows.get(0).getBoolean("isshowline"));
        assertTrue(rows.get(1).getBoolean("isshowline"));
        assertFalse(rows.get(2).getBoolean("isshowline"));
        assertNull(rows.get(0).get("filestatus"));

        rows = AttFileTestData.list("wtp_vpschedule", "{\"boid\": 1002}").getRows();
        assertEquals("-1", rows.get(0).getString("filestatus"));
    }
}

/*
 * Checks that the wtp_expushrule list remembers the first clicked row. It then checks that copying
 * that row opens an unsaved form carrying the row's person range.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExPushRuleListTest {

    @Test
    public void copyStartsWithThePersonRangeOfTheClickedRow() {
        HostTestSupport.seedFile("seed-ex.json");
        ListView list = HostTestSupport.openList("wtp_expushrule");
        list.select(Collections.singletonList(701L));
        assertEquals("701", list.getPageCache().get("select_id"));
        // Selecting 701 and 702 still leaves 701 in select_id, so the cache keeps the first id of
        // the selection.
        list.select(Arrays.asList(701L, 702L));
        assertEquals("701", list.getPageCache().get("select_id"));

        list.invokeOperation("copy");
        FormView copy = list.getLastChild();
        // Id 0 means the copy is a new, unsaved record. The source id 701 reaches the copy through
        // its exdataid cache key.
        assertEquals(0L, copy.getModel().getDataEntity().getLong("id"));
        assertEquals("701", copy.getPageCache().get("exdataid"));
        // The copy's own last child holds the range control, and its conditions must include the
        // source row's value 100000.
        FormView range = copy.getLastChild();
        String conditions = ((TargetCondition) range.getControl("targetconditionap")).getValue();
        assertTrue(conditions.contains("\"value\":\"100000\""));
    }
}

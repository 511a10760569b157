/*
 * Tests the condition child forms that addcondition opens under a wtp_attcustime parent. setUp
 * opens the parent new, with org 100 and date 2024-01-01. Each condition's item lookups read the
 * parent's item and entry items and the choices already made in sibling conditions.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ConditionRowEditTest {

    private FormView parent;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfig.json");
        parent = HostTestSupport.openForm("wtp_attcustime", OperationStatus.ADDNEW, null);
        parent.getModel().setValue("createorg", 100L);
        parent.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
    }

    @Test
    public void offersTheEntryItemsThatNoOtherConditionUses() {
        parent.getModel().setValue("attitem", 201L);
        parent.invokeOperation("addentry");
        // The parent's entry items are 202, 203 and 204. The first condition takes 202 as
        // existatt.
        parent.selectF7(Arrays.asList(202L, 203L, 204L));
        parent.click("addcondition");
        FormView first = parent.getLastChild();
        first.getModel().setValue("existatt", 202L);
        parent.click("addcondition");
        FormView second = parent.getLastChild();
        // Each lookup leaves out items any condition already uses. With 202 taken, the second
        // condition is offered 203 and 204. Once it takes 203, the first condition is offered only
        // 204, and the opened list holds that one row.
        assertEquals(2, second.openF7("nocountatt", 0).size());
        second.getModel().setValue("nocountatt", 203L);
        assertEquals(204L, first.openF7("nocountatt", 0).get(0).getLong("id"));
        assertEquals(1, ((ListView) first.getLastChild()).getRows().size());
    }

    @Test
    public void needsTheParentItemFirstAndHidesDeleteOnAViewedParent() {
        parent.getModel().setValue("attitem", 201L);
        parent.click("addcondition");
        parent.getModel().setValue("attitem", null);
        // With the parent's item cleared, the child's lookup returns null and the notice appears
        // on the parent, not the child.
        assertNull(parent.getLastChild().openF7("existatt", 0));
        assertTrue(parent.getNotifications().contains("请先选择“出勤项目”。"));

        // On saved record 401 opened in VIEW, the child condition form hides its delete button.
        FormView viewed = HostTestSupport.openForm("wtp_attcustime", OperationStatus.VIEW, 401L);
        assertEquals(Boolean.FALSE, viewed.getLastChild().getVisible("deletecon"));
    }
}

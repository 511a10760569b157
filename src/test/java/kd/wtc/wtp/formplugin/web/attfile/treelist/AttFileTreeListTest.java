/*
 * Covers attendance file lists that sit beside an admin org tree, both as a plain list and as a
 * single-select lookup. Clicking a node narrows rows to that org, and to its child orgs too unless
 * chkincludechild is off. The lookup also applies a date scope passed as JSON and keeps only files
 * with attendance status 1, until the tree filter's show-disabled option is ticked. Host log
 * lines, drained between steps, show the tree focus, the date control data and the rebuilt tree.
 * The last test checks that an org-tree list swaps its parent's custom parameters while open and
 * restores them on close.
 */
package kd.wtc.wtp.formplugin.web.attfile.treelist;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F3;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F4;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.openList;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport;

public class AttFileTreeListTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    private static List<Object> boids(ListView list) {
        // Only current-version rows are counted, so a file's history versions don't repeat its
        // boid.
        return Arrays.asList(list.getRows().stream().filter(r -> r.getBoolean("iscurrentversion"))
                .map(r -> r.get("boid")).toArray());
    }

    @Test
    public void nodeClickNarrowsToTheOrgAndWithChildrenToItsSubtree() {
        ListView list = openList("wtp_attfileorgtree", "wtp_attfilebase", params(), false);
        list.clickNode("2");
        // Node 2 with children includes F3; once chkincludechild is off, only F1 and F4 remain.
        assertEquals(Arrays.asList(F1, F3, F4), boids(list));
        Host.drain();
        list.select(Arrays.asList(F4));
        // Selecting F4 logs exactly one line, which moves the tree focus to node 2.
        assertEquals(Arrays.asList("[wtp_attfileorgtree] tree focus 2"), Host.drain());
        list.getModel().setValue("chkincludechild", false);
        list.clickNode("2");
        assertEquals(Arrays.asList(F1, F4), boids(list));
        list.click("btntreefilter");
        assertEquals("wtbs_orgtreefiter", list.getLastChild().getFormShowParameter().getFormId());
    }

    @Test
    public void lookupKeepsAttendingFilesInItsDateScopeUntilStoppedOnesAreAsked() {
        ListView f7 = openList("wtp_attfileorgtreef7", "wtp_attfilebase", params("dateScope",
                "{\"startDate\":\"2024-01-01\",\"endDate\":\"2024-12-31\",\"allowEdit\":false}"), true);
        // allowEdit false reaches the date control as disabled, with both dates sent at midnight.
        assertTrue(Host.drain().toString().contains(
                "data customcontrolap = {\"disabled\":true,\"endDate\":\"2024-12-31 00:00:00\",\"startDate\":\"2024-01-01 00:00:00\"}"));
        f7.select(Arrays.asList(F1));
        // Selecting in the lookup logs nothing.
        assertTrue(Host.drain().isEmpty());
        assertEquals(Arrays.asList(F1, F3), boids(f7));
        f7.customEvent("customcontrolap", "dateChange", "[\"2023-02-01\",\"2023-03-31\"]");
        // A range in early 2023 leaves one row; here rows are compared by primary key, not by
        // boid.
        assertEquals(Arrays.asList(1000000000011L), Arrays.asList(f7.getRows().stream().map(r -> r.getPkValue()).toArray()));

        f7.click("btntreefilterf7");
        FormView filter = f7.getLastChild();
        assertEquals("wtc_attfileorgtreefiter", filter.getFormShowParameter().getFormId());
        // After the date scope is cleared, ticking chkshowdisablefile closes the filter, stores
        // the flag in the page cache and lets F4 into the rows.
        f7.customEvent("customcontrolap", "dateEmpty", "");
        filter.getModel().setValue("chkshowdisablefile", true);
        assertTrue(filter.isClosed());
        assertEquals("true", f7.getPageCache().get("chkshowdisablefile"));
        assertTrue(boids(f7).contains(F4));

        f7.select(Arrays.asList(F1, F4));
        f7.click("btnok");
        // The lookup is single-select, so confirming two rows is refused with the one-row limit
        // message.
        assertEquals(Arrays.asList("不能选择超过1条。"), f7.getNotifications());
    }

    @Test
    public void hiddenDateScopeFiltersNoDates() {
        ListView f7 = openList("wtp_attfileorgtreef7", "wtp_attfilebase", params("dateScope", "{\"visible\":false}"), true);
        assertEquals(Boolean.FALSE, f7.getVisible("datescopeflex"));
        // With the scope hidden, no date condition is added, leaving attendance status, id and the
        // org list.
        assertEquals("[atttag.attendstatus = 1, id is not null, affiliateadminorg in (1,2,4)]", f7.getFilters().toString());
    }

    @Test
    public void treeFilterShowsDisabledOrgs() {
        ListView list = openList("wtp_attfileorgtree", "wtp_attfilebase", params(), false);
        list.click("btntreefilterf7");
        // Clicking btntreefilterf7 on the plain list opens nothing, so the filter form is opened
        // by hand with the list as parent.
        assertTrue(list.getShownForms().isEmpty());
        kd.bos.form.FormShowParameter param = new kd.bos.form.FormShowParameter();
        param.setFormId("wtc_attfileorgtreefiter");
        FormView filter = Host.open(param, list, null);
        Host.drain();
        filter.getModel().setValue("chkshowdisable", true);
        // Ticking chkshowdisable rebuilds the tree with org 3 included and closes the filter.
        assertTrue(Host.drain().toString().contains("[wtp_attfileorgtree] tree 1 集团 [2 华南 [4 华南一组], 3 旧部门]"));
        assertTrue(filter.isClosed());
    }

    @Test
    public void aFileLookupOfAnOrgFieldBorrowsTheParentsParametersUntilItCloses() {
        FormView parent = AttFileTestSupport.open("wtp_attfilepage", params("customHREntityNumber", "haos_adminorghr",
                "custom_parent_f7_prop", "org"));
        kd.bos.list.ListShowParameter param = new kd.bos.list.ListShowParameter();
        param.setFormId("wtp_attfileorgtree");
        param.setBillFormId("wtp_attfilebase");
        param.setCustomParams(params("orgEntityId", "wtp_attfilebase", "orgField", "affiliateadminorg", "orgAppId", "wtam"));
        // While the tree is open, the parent's customHREntityNumber and custom_parent_f7_prop hold
        // orgEntityId and orgField, and the list's app id comes from orgAppId. Closing it puts
        // haos_adminorghr and org back.
        ListView list = (ListView) Host.open(param, parent, null);
        assertEquals("wtp_attfilebase", parent.getFormShowParameter().getCustomParam("customHREntityNumber"));
        assertEquals("affiliateadminorg", parent.getFormShowParameter().getCustomParam("custom_parent_f7_prop"));
        assertEquals("wtam", list.getFormShowParameter().getAppId());
        list.close();
        assertEquals("haos_adminorghr", parent.getFormShowParameter().getCustomParam("customHREntityNumber"));
        assertEquals("org", parent.getFormShowParameter().getCustomParam("custom_parent_f7_prop"));
    }
}

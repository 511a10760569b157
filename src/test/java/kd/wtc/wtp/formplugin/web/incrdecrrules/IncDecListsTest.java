/*
 * Opens the three increase/decrease lists on the seed file and checks their sort orders, newest
 * modification first in each. Configurations and rules break ties by number; plans do not.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The configuration, plan and rule lists, newest changes first.
 */
public class IncDecListsTest {

    @Before
    public void setUp() {
        // Reseeding before each test lets every list read the same store contents.
        HostTestSupport.seedFile("seed-incdec.json");
    }

    @Test
    public void configurationList() {
        ListView list = HostTestSupport.openList("wtp_incdecconf");
        assertEquals("modifytime desc,number asc", list.getOrderBy());
        // Rows 0 and 3 pin the order that the seeded modify times produce.
        assertEquals(704L, list.getRows().get(0).getLong("id"));
        assertEquals(703L, list.getRows().get(3).getLong("id"));
    }

    @Test
    public void planList() {
        assertEquals("modifytime desc", HostTestSupport.openList("wtp_incdecplan").getOrderBy());
    }

    @Test
    public void ruleList() {
        assertEquals("modifytime desc,number asc", HostTestSupport.openList("wtp_incdecrule").getOrderBy());
    }
}

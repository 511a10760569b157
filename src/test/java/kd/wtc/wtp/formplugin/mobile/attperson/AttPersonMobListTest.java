/*
 * Opens the wtp_attpersonmob list over the mobile seed data. It checks that the list's first
 * plugin is AttPersonMobList and that the list shows the two seeded rows.
 */
package kd.wtc.wtp.formplugin.mobile.attperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The mobile list of attendance persons.
 */
public class AttPersonMobListTest {

    @Test
    public void listShowsThePersonsWithItsPlugin() {
        HostTestSupport.seedFile("seed-mobile.json");
        ListView list = HostTestSupport.openList("wtp_attpersonmob");
        // Only the first plugin in the list is checked, so other plugins may follow it.
        assertTrue(list.getPlugins().get(0) instanceof AttPersonMobList);
        assertEquals(2, list.getRows().size());
    }
}

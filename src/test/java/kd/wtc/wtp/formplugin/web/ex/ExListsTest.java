/*
 * Opens each exception list against the seed and reads its row numbers in display order. Each test
 * therefore checks both the order-by string and the sequence that results from it.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The exception process, rule and scheme lists: newest modification first, then number descending. */
public class ExListsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
    }

    /**
     * Asserts the list's order-by first, then joins each row's number with a space and trims the
     * trailing one, giving for example PROC02 PROC01.
     */
    private static String numbers(String entity) {
        ListView list = HostTestSupport.openList(entity);
        assertEquals("modifytime desc,number desc", list.getOrderBy());
        StringBuilder numbers = new StringBuilder();
        list.getRows().forEach(row -> numbers.append(row.getString("number")).append(' '));
        return numbers.toString().trim();
    }

    @Test
    public void processListBreaksTiesByNumber() {
        assertEquals("PROC02 PROC01", numbers("wtp_exprocess"));
    }

    @Test
    public void ruleListShowsLatestModifiedFirst() {
        assertEquals("RULE02 RULE01", numbers("wtp_exrule"));
    }

    @Test
    public void schemeListShowsLatestModifiedFirst() {
        assertEquals("SCH02 SCH01", numbers("wtp_exscheme"));
    }
}

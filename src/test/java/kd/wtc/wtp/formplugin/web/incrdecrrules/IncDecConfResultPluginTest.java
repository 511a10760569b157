/*
 * Exercises the result page under the condition page for a period configuration (suit type "2").
 * The period fields show there and are mirrored into the plain result fields. Copying a page
 * closes it and adds an entry to the condition page's "resultcache" map, and deleting a page
 * removes one. The test reads that cache through WTCPageCache on the condition page to count
 * pages.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.mvc.form.FormView;
import kd.wtc.wtbs.common.util.WTCPageCache;

/**
 * A result page of the condition page: period fields for trigger type D, copy and delete.
 */
public class IncDecConfResultPluginTest {

    @Test
    public void periodResultMirrorsIntoTheResultAndCopyAddsAPage() {
        FormView conf = IncDecTestSupport.newConf();
        conf.getModel().setValue("suittype", "2");
        conf.invokeOperation("add");
        FormView cond = conf.getLastChild();
        // With suit type "2", the condition page opens its first result page at once, so its
        // newest child is that page.
        FormView first = cond.getLastChild();
        // The first page hides delete and shows the period value in place of the plain value.
        assertEquals(Boolean.FALSE, first.getVisible("delete"));
        assertEquals(Boolean.TRUE, first.getVisible("priodresultvalue"));
        assertEquals(Boolean.FALSE, first.getVisible("resultvalue"));
        // Setting the period operator "-" and value 1.0 mirrors them into resultrel and
        // resultvalue.
        first.getModel().setValue("resultitem", 503L);
        first.getModel().setValue("priodresultrel", "-");
        first.getModel().setValue("priodresultvalue", 1.0);
        assertEquals("-", first.getModel().getValue("resultrel"));
        assertEquals(1.0, ((Number) first.getModel().getValue("resultvalue")).doubleValue(), 0);

        // Copying closes the page, and the condition page's result cache then holds 2 entries.
        first.invokeOperation("copy");
        assertTrue(first.isClosed());
        java.util.Map<?, ?> cache = new WTCPageCache(cond).get("resultcache", java.util.Map.class);
        assertEquals(2, cache.size());
        FormView copy = cond.getLastChild();
        // The copy carries over item 503 and period value 1.0. Deleting it brings the cache back
        // to 1 entry.
        assertEquals(503L, copy.getModel().getDataEntity().getLong("resultitem.id"));
        assertEquals(1.0, ((Number) copy.getModel().getValue("priodresultvalue")).doubleValue(), 0);
        copy.invokeOperation("delete");
        assertEquals(1, new WTCPageCache(cond).get("resultcache", java.util.Map.class).size());
    }
}

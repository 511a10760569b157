/*
 * Exercises the no-condition detail pages embedded in the configuration. Choosing trigger type "C"
 * shows the detail area and opens the first page. Saving validates each page and writes one rule
 * row per page. Copying a page adds a row, and deleting a page removes one.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.mvc.form.FormView;

/**
 * The no-condition detail pages: a copy adds a page with the same detail, a delete drops one.
 */
public class IncDecConfNotCondPluginTest {

    @Test
    public void copyAndDeleteChangeTheRowsSaved() {
        FormView conf = IncDecTestSupport.newConf();
        // Trigger type "C" shows notflex and embeds the first detail page as the configuration's
        // newest child.
        conf.getModel().setValue("triggertypeshow", "C");
        assertEquals(Boolean.TRUE, conf.getVisible("notflex"));
        FormView page = conf.getLastChild();
        // Save fails while the page has no result item.
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("请按要求填写“结果项目”。", conf.getNotifications().get(0));
        page.getModel().setValue("curattitem", 504L);
        page.getModel().setValue("indecrrel", "+");
        // A value of 0 lies outside the allowed range (0, 9999999999.99], so save fails again and
        // posts the range message second.
        page.getModel().setValue("indecrvalue", 0.0);
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("数值允许调整的范围为(0,9999999999.99]。", conf.getNotifications().get(1));
        page.getModel().setValue("indecrvalue", 1.0);

        // Copying the page adds a second page. With its value changed to 2, save writes two rows,
        // the second reading "+2".
        page.invokeOperation("copy");
        FormView copy = conf.getLastChild();
        copy.getModel().setValue("indecrvalue", 2.0);
        assertTrue(conf.invokeOperation("save").isSuccess());
        assertEquals(2, conf.getModel().getEntryRowCount("entryentity"));
        assertEquals("【加班时长】+2", conf.getModel().getValue("resultstr", 1));

        // Deleting the copied page and saving again leaves one row.
        copy.invokeOperation("delete");
        assertTrue(conf.invokeOperation("save").isSuccess());
        assertEquals(1, conf.getModel().getEntryRowCount("entryentity"));
    }
}

/*
 * Drives a new configuration through the host. Choosing trigger type "B" opens a regular-time
 * detail child page. The parent save is refused until that page has a regular time. The saved
 * entry row carries the time and a result text built from the item, relation and value. Reopening
 * the stored configuration in edit mode rebuilds the child page from that row.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The regular-time detail pages of a configuration become its rows on save, and load back.
 */
public class IncDecConfTimePluginTest {

    @Test
    public void detailsBecomeRowsAndLoadBackIntoPages() {
        FormView conf = IncDecTestSupport.newConf();
        // Setting the trigger type opens the detail page, and getLastChild returns the most
        // recently opened page, so this step must come first.
        conf.getModel().setValue("triggertypeshow", "B");
        FormView page = conf.getLastChild();
        assertEquals("wtp_incdecconftime", page.getFormShowParameter().getFormId());
        // allMatch is also true on an empty list, so this only shows that no offered item has an
        // itemtype other than "1".
        assertTrue(page.openF7("curattitem", 0).stream().allMatch(r -> "1".equals(r.getString("itemtype"))));
        page.getModel().setValue("curattitem", 504L);
        page.getModel().setValue("indecrrel", "+");
        page.getModel().setValue("indecrvalue", 1.0);
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("请按要求填写“定时时间”。", conf.getNotifications().get(0));
        page.getModel().setValue("regulartime", "09:00");
        assertTrue(conf.invokeOperation("save").isSuccess());
        DynamicObject row = conf.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("09:00", row.getString("regulartime"));
        // The relation "+" and the value 1.0 appear as "+1", after the item's bracketed name.
        assertEquals("【加班时长】+1", row.getString("resultstr"));

        FormView reopened = HostTestSupport.openForm("wtp_incdecconf", OperationStatus.EDIT,
                conf.getModel().getDataEntity().getPkValue());
        FormView loaded = reopened.getLastChild();
        assertEquals("09:00", loaded.getModel().getValue("regulartime"));
        // Checking the id shows the item came back as a reference, not only as text.
        assertEquals(504L, loaded.getModel().getDataEntity().getLong("curattitem.id"));
    }
}

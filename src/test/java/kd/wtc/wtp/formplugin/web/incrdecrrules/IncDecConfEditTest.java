/*
 * Exercises the increase/decrease configuration form. Rule rows are added through the condition
 * page and its result page, edited in place, and checked on save. Further tests cover the period
 * variant with trigger type "D", opening a new version when a row is serial limited, and refusing
 * a save without an effective date. newConf and the condition, result and sure helpers build the
 * pages, and saved data is read back from MemoryStore.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecTestSupport.newConf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The increase/decrease configuration, with its rule rows from the condition page and its
 * detail sub pages.
 */
public class IncDecConfEditTest {

    @Test
    public void addsARuleRowFromTheConditionPageAndSavesIt() {
        FormView conf = newConf();
        conf.invokeOperation("add");
        FormView cond = conf.getLastChild();
        // A new configuration passes trigger type "A" to the condition page.
        assertEquals("A", cond.getFormShowParameter().getCustomParam("triggertype"));
        cond.invokeOperation("newentry");
        IncDecTestSupport.condition(cond, new Object[]{502L}, ">=", 10);
        // The condition page's newest child is its result page, where item 503, "-" and 0.5 are
        // set.
        IncDecTestSupport.result(cond.getLastChild(), 503L, "-", 0.5);
        IncDecTestSupport.sure(cond, "T01", 0);
        assertTrue(cond.isClosed());

        assertTrue(conf.invokeOperation("save").isSuccess());
        // The saved record, reloaded by pk, keeps trigger type "A". Its row holds condition and
        // result strings built from item name, operator and value: 502 ">=10" and 503 "-0.5".
        DynamicObject stored = MemoryStore.load("wtp_incdecconf", conf.getModel().getDataEntity().getPkValue());
        assertEquals("A", stored.getString("triggertype"));
        DynamicObject row = stored.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("【早退时长】>=10", row.getString("conditionstr"));
        assertEquals("【出勤天数】-0.5", row.getString("resultstr"));
        assertEquals(503L, row.getDynamicObjectCollection("resultsubentryentity").get(0).getLong("resultitem.id"));
    }

    @Test
    public void editingARowReplacesItAndEmptyOrLateEntriesAreRefused() {
        HostTestSupport.seedFile("seed-incdec.json");
        FormView conf = HostTestSupport.openForm("wtp_incdecconf", OperationStatus.EDIT, 701L);
        // Editing row 0 opens the condition page filled from that row, with condition value 30.
        conf.invokeOperation("edit");
        FormView cond = conf.getLastChild();
        assertEquals(30L, cond.getModel().getDataEntity().getDynamicObjectCollection("condsubentryentity").get(0)
                .getLong("condvalue"));
        // Submitting value 60 replaces the row rather than adding one, so the count stays 1 and
        // the string shows ">=60".
        cond.getModel().setValue("condvalue", 60.0, 0);
        IncDecTestSupport.sure(cond, "T01", 0);
        assertEquals(1, conf.getModel().getEntryRowCount("entryentity"));
        assertEquals("【迟到时长】>=60", conf.getModel().getValue("conditionstr", 0));

        DynamicObject item = conf.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection("resultsubentryentity").get(0).getDynamicObject("resultitem");
        // The result item's first effective date, 2024-06-01, falls after the configuration's, so
        // save is refused with the item named.
        item.set("firstbsed", IncDecTestSupport.date("2024-06-01"));
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("考勤项目“出勤天数”的生效日期晚于配置的生效日期。", conf.getNotifications().get(0));
        // With every rule row deleted, save fails again and adds the at-least-one-rule notice as
        // the second notification.
        conf.getModel().deleteEntryData("entryentity");
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("请至少设置一条规则。", conf.getNotifications().get(1));
    }

    @Test
    public void withoutEffectiveDateNoConditionPageOpens() {
        HostTestSupport.seedFile("seed-incdec.json");
        FormView conf = HostTestSupport.openForm("wtp_incdecconf", OperationStatus.ADDNEW, null);
        // Without an effective date, "add" opens no condition page and only posts the
        // required-date notice.
        conf.invokeOperation("add");
        assertTrue(conf.getShownForms().isEmpty());
        assertEquals("请按要求填写“生效日期”。", conf.getNotifications().get(0));
    }

    @Test
    public void aPeriodConfigurationIsOneSetWithoutCondition() {
        FormView conf = newConf();
        // Suit type "2" hides triggerflex and drops the required flag on triggertypeshow.
        conf.getModel().setValue("suittype", "2");
        assertEquals(Boolean.FALSE, conf.getVisible("triggerflex"));
        assertEquals(Boolean.FALSE, conf.getMustInput("triggertypeshow"));
        conf.invokeOperation("add");
        FormView cond = conf.getLastChild();
        // The condition page receives trigger type "D" and hides condflex.
        assertEquals("D", cond.getFormShowParameter().getCustomParam("triggertype"));
        assertEquals(Boolean.FALSE, cond.getVisible("condflex"));
        cond.invokeOperation("newentry");
        IncDecTestSupport.condition(cond, new Object[]{505L}, ">", 3);
        IncDecTestSupport.result(cond.getLastChild(), 503L, "-", 1);
        IncDecTestSupport.sure(cond, "T01", 0);
        assertTrue(conf.invokeOperation("save").isSuccess());
        // After saving, triggertype is "D" and conditionjson holds a single space.
        assertEquals("D", conf.getModel().getValue("triggertype"));
        assertEquals(" ", conf.getModel().getValue("conditionjson"));
    }

    @Test
    public void aNewVersionWarnsWhenARuleRefersToASerialLimitedConfiguration() {
        HostTestSupport.seedFile("seed-incdec.json");
        DynamicObject stored = MemoryStore.load("wtp_incdecconf", 701L);
        // Row 0 of 701 is stored as serial limited before the new-version page is opened.
        stored.getDynamicObjectCollection("entryentity").get(0).set("seriallimit", true);
        MemoryStore.save(stored);
        kd.bos.form.FormShowParameter param = new kd.bos.form.FormShowParameter();
        param.setFormId("wtp_incdecconf");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(701L);
        // The his_action and boid parameters open 701 as a new version. The suit type is then
        // locked, the rows are cleared and the serial-limit warning is posted.
        param.setCustomParam("his_action", "open_insert_new_data_page");
        param.setCustomParam("boid", 701L);
        FormView conf = kd.bos.host.Host.open(param, null, null);
        assertEquals(Boolean.FALSE, conf.getEnable("suittype"));
        assertEquals(0, conf.getModel().getEntryRowCount("entryentity"));
        assertEquals("有增减规则引用了该配置，不允许设置连续限制。", conf.getNotifications().get(0));
    }

    @Test
    public void saveWithoutEffectiveDateIsRefused() {
        HostTestSupport.seedFile("seed-incdec.json");
        FormView conf = HostTestSupport.openForm("wtp_incdecconf", OperationStatus.EDIT, 701L);
        // Clearing the effective date on a saved configuration makes save fail with the
        // required-date notice.
        conf.getModel().setValue("bsed", null);
        assertFalse(conf.invokeOperation("save").isSuccess());
        assertEquals("请按要求填写“生效日期”。", conf.getNotifications().get(0));
    }
}

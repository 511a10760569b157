/*
 * Drives the wtp_expushrule add form end to end. Each test opens a fresh form over the
 * abnormal-push seed data, and the form's last child is the person-range page. The test fills a
 * rule through fill and then saves. Successful saves are read back from MemoryStore, where the
 * rule points to its own id through exdataid and its range is stored as a wtbd_perfilterconfig row
 * keyed by basedataid. Refused saves are checked through saveRefused, which reads only the newest
 * notification, so each message assertion relies on the order in which the form reports problems.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExPushRulePluginTest {

    /**
     * One condition C1 on adminorg equal to 100000, with an empty logical link. Tests build faulty
     * ranges from it by string replacement, so the exact text of the operator and the value
     * matters.
     */
    static final String RANGE = "{\"conditionList\":[{\"name\":\"C1\",\"param\":\"adminorg\",\"operators\":\"=\","
            + "\"value\":\"100000\"}],\"conditionExpressList\":[{\"name\":\"C1\",\"logical\":\"\"}]}";

    /**
     * All three fields are reset in setUp before each test. range is the page opened with the
     * form, and model belongs to view, not to range.
     */
    private FormView view;
    private FormView range;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
        view = HostTestSupport.openForm("wtp_expushrule", OperationStatus.ADDNEW, null);
        range = view.getLastChild();
        model = view.getModel();
    }

    /** A complete rule of push range C (by days) with template 611 and the given person range. */
    private void fill(String condition) {
        ((TargetCondition) range.getControl("targetconditionap")).setValue(condition);
        model.setValue("tplscene", 601L);
        model.setValue("pushdatarange", "C");
        model.setValue("stepdays", 3L);
        // The message row has to exist before row-0 values can be set, so the entry is added after
        // the header fields.
        view.invokeOperation("mesnewentry");
        model.setValue("attenditem", 201L, 0);
        model.setValue("msgtemplate", 611L, 0);
    }

    /**
     * Fails the test unless save is refused, then returns the last notification. Only the newest
     * message is compared, even when several have built up across calls.
     */
    private String saveRefused() {
        assertFalse(view.invokeOperation("save").isSuccess());
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    public void savesRuleWithItsPersonRange() {
        // The page opened alongside the rule form is wtbd_personfilter, which holds the range
        // control.
        assertEquals("wtbd_personfilter", range.getFormShowParameter().getFormId());
        fill(RANGE);
        // Push range C makes stepdays required and shows flexdays.
        assertEquals(Boolean.TRUE, view.getMustInput("stepdays"));
        assertEquals(Boolean.TRUE, view.getVisible("flexdays"));
        // With scene 601 and template 611 already chosen, the row-0 lookup offers a single
        // template, 613.
        List<DynamicObject> templates = view.openF7("msgtemplate", 0);
        assertEquals(1, templates.size());
        assertEquals(613L, templates.get(0).getLong("id"));

        assertTrue(view.invokeOperation("save").isSuccess());
        long id = model.getDataEntity().getLong("id");
        // A newly saved rule stores its own id as exdataid.
        assertEquals(id, MemoryStore.load("wtp_expushrule", id).getLong("exdataid"));
        List<DynamicObject> configs = MemoryStore.query("wtbd_perfilterconfig",
                Collections.singletonList(new QFilter("basedataid", "=", id)), null);
        assertEquals(RANGE, configs.get(0).getString("conditions"));
    }

    @Test
    public void changingSceneLeavesOneBlankPushRow() {
        // Switching the scene from 601 to 602 resets the push entry to one empty row, clears its
        // template and disables the recipient plugin. Save then fails on the missing template.
        fill(RANGE);
        model.setValue("tplscene", 602L);
        assertEquals(1, model.getEntryRowCount("pussetentity"));
        assertNull(model.getValue("msgtemplate", 0));
        assertEquals(Boolean.FALSE, view.getEnable("recipientplugin[0]"));
        assertEquals("请按要求填写“消息模板”。", saveRefused());
    }

    @Test
    public void recipientPluginOnlyWithOtherRecipients() {
        fill(RANGE);
        // The recipient value is a comma-wrapped code list. Including C enables the plugin column
        // and the lookup offers 621; going back to only A disables the column and clears the
        // chosen plugin.
        model.setValue("recipient", ",A,C,", 0);
        assertEquals(Boolean.TRUE, view.getEnable("recipientplugin[0]"));
        assertEquals(621L, view.openF7("recipientplugin", 0).get(0).getLong("id"));
        model.setValue("recipientplugin", 621L, 0);
        model.setValue("recipient", ",A,", 0);
        assertEquals(Boolean.FALSE, view.getEnable("recipientplugin[0]"));
        assertNull(model.getValue("recipientplugin", 0));
    }

    @Test
    public void saveChecksPushDates() {
        fill(RANGE);
        // Range B with no week fields is refused as incomplete. With both week types A, the pair
        // start 1, end 5 is refused with the start-after-end message, while start 5, end 1 saves.
        model.setValue("pushdatarange", "B");
        assertEquals("“选择日期”字段填写不完整。", saveRefused());
        model.setValue("startweektype", "A");
        model.setValue("endweektype", "A");
        model.setValue("startweek", "1");
        model.setValue("endweek", "5");
        assertEquals("开始日期应小于或等于结束日期。", saveRefused());
        model.setValue("startweek", "5");
        model.setValue("endweek", "1");
        assertTrue(view.invokeOperation("save").isSuccess());

        // Range A with start month B, day 1 and end month A, day 28 is refused as start after end.
        // Day 1 alone would not exceed day 28, so the month decides this case.
        model.setValue("pushdatarange", "A");
        model.setValue("startmonth", "B");
        model.setValue("startdays", "1");
        model.setValue("endmonth", "A");
        model.setValue("enddays", "28");
        assertEquals("开始日期应小于或等于结束日期。", saveRefused());
    }

    @Test
    public void saveChecksPersonRange() {
        // fill(null) leaves the person range empty. The later steps each add one fault in turn:
        // the = operator swapped for is_or_isSub, then a blank value, then every message row
        // deleted. Each fault produces its own refusal, in that order.
        fill(null);
        assertEquals("请按要求填写“人员范围”。", saveRefused());
        TargetCondition condition = range.getControl("targetconditionap");
        condition.setValue(RANGE.replace("\"=\"", "\"is_or_isSub\""));
        assertEquals("暂不支持“等于/...的下级”，请重新选择其他选项。", saveRefused());
        condition.setValue(RANGE.replace("100000", ""));
        assertEquals("条件C1设置不完整。", saveRefused());
        model.deleteEntryData("messetentity");
        assertEquals("请按要求填写“消息设置”。", saveRefused());
    }
}

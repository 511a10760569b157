/*
 * Tests the generate and push rules for attendance confirmation. Their person range is edited in a
 * child page and stored apart, in wtbd_perfilterconfig, keyed by entity number and record id. The
 * helpers find that control through the page cache and read the stored conditions back, so each
 * test can compare the saved range with RANGE. setUp seeds the store before every test.
 */
package kd.wtc.wtp.formplugin.web.attconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttConfirmRuleEditTest {

    /**
     * One condition on adminorg equal to 1003. The tests compare stored text with this string
     * exactly, so its spaces must not change.
     */
    private static final String RANGE = "{\"conditionList\": [{\"name\": \"T01\", \"param\": \"adminorg\","
            + " \"operators\": \"=\", \"value\": \"1003\"}], \"conditionExpressList\": [{\"name\": \"T01\"}]}";

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfirm.json");
    }

    private static TargetCondition range(FormView view) {
        // The child page id is cached under rule_childpageid for the generate rule and under
        // rule_push_childpageid for any other entity.
        return view.getView(view.getPageCache().get(view.getEntityId().equals("wtp_attconfirmgenrule")
                ? "rule_childpageid" : "rule_push_childpageid")).getControl("targetconditionap");
    }

    private static String storedRange(String entity, Object id) {
        List<DynamicObject> rows = MemoryStore.query("wtbd_perfilterconfig", Arrays.asList(
                new QFilter("metanumber", "=", entity), new QFilter("basedataid", "=", id)), null);
        // Returns null when the record has no stored range, and otherwise the conditions of the
        // first matching row.
        return rows.isEmpty() ? null : rows.get(0).getString("conditions");
    }

    @Test
    public void generateRuleSavesItsScopeAndPersonRange() {
        FormView view = HostTestSupport.openForm("wtp_attconfirmgenrule", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // Turning on by-day fills scope unit A. Turning on by-period fills A, 1, A, 29 for start
        // month, start day, end month and end day. The days are compared as long because the model
        // may return another Number type.
        model.setValue("openbyday", true);
        assertEquals("A", model.getValue("scopeunit"));
        model.setValue("openbyperiod", true);
        assertEquals(Arrays.asList("A", 1L, "A", 29L), Arrays.asList(model.getValue("startmonth"),
                ((Number) model.getValue("startdays")).longValue(), model.getValue("endmonth"),
                ((Number) model.getValue("enddays")).longValue()));
        // The first save has no person range and fails. Its message stays the first notification,
        // as checked at the end.
        assertFalse(view.invokeOperation("save").isSuccess());
        range(view).setValue(RANGE);
        model.setValue("openbyday", false);
        assertTrue(view.invokeOperation("save").isSuccess());

        // With by-day turned off, the save stores scopeunit as an empty string and writes the
        // range under the new primary key.
        Object id = view.getFormShowParameter().getPkId();
        assertEquals(RANGE, storedRange("wtp_attconfirmgenrule", id));
        assertEquals("", MemoryStore.load("wtp_attconfirmgenrule", id).getString("scopeunit"));
        assertEquals("请按要求填写“人员范围”。", view.getNotifications().get(0));
    }

    @Test
    public void generateRuleScopeMustRunForwardWithinAMonth() {
        FormView view = HostTestSupport.openForm("wtp_attconfirmgenrule", OperationStatus.EDIT, 31L);
        // Record 31 is opened and the control's first condition is expected to carry the display
        // name of its seeded org.
        assertEquals("门店一部", com.alibaba.fastjson.JSON.parseObject(range(view).getValue())
                .getJSONArray("conditionList").getJSONObject(0).getString("displayValue"));
        view.getModel().setValue("openbyperiod", true);
        // Start day 30 is refused as later than the end, and 0 as outside 1 to 31. Day 20 with the
        // end on day 10 of month B is accepted. The notifications list exactly the two refusals,
        // in that order.
        view.getModel().setValue("startdays", 30);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("startdays", 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("startdays", 20);
        view.getModel().setValue("endmonth", "B");
        view.getModel().setValue("enddays", 10);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(Arrays.asList("按期间确认的开始日期不能晚于结束日期。", "请填写按期间确认的开始日期和结束日期，日须在1到31之间。"),
                view.getNotifications());
    }

    @Test
    public void pushRuleTemplatesFollowTheirScheme() {
        FormView view = HostTestSupport.openForm("wtp_attconfirmpushrule", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        model.setValue("openbyday", true);
        // The template lookup returns null until a message scheme is chosen. Scheme 11 offers
        // templates 21 and 22, and switching to scheme 12 clears the template picked for 11.
        assertNull(view.openF7("msgtemplate", 0));
        assertEquals("请先选择消息方案。", view.getNotifications().get(0));
        model.setValue("msgschme", 11L);
        assertEquals(Arrays.asList(21L, 22L), view.openF7("msgtemplate", 0).stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        view.selectF7(Collections.singletonList(22L));
        model.setValue("msgschme", 12L);
        assertNull(model.getValue("msgtemplate"));
        model.setValue("msgschmepr", 11L);
        model.setValue("msgtemplatepr", 21L);

        range(view).setValue(RANGE);
        // The save is expected to clear msgtemplatepr even though it was set to 21, while the
        // range is still stored.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertNull(model.getValue("msgtemplatepr"));
        assertEquals(RANGE, storedRange("wtp_attconfirmpushrule", view.getFormShowParameter().getPkId()));
    }

    @Test
    public void copiesFromTheListStartWithTheClickedRulesPersonRange() {
        ListView list = HostTestSupport.openList("wtp_attconfirmgenrule");
        list.select(Collections.singletonList(31L));
        // Copying from the list preloads the range of the clicked record 31, and saving the copy
        // stores it under the copy's own id. The push rule list does the same with record 41.
        list.invokeOperation("copy");
        FormView copy = list.getLastChild();
        assertTrue(range(copy).getValue().contains("门店一部"));
        assertTrue(copy.invokeOperation("save").isSuccess());
        assertTrue(storedRange("wtp_attconfirmgenrule", copy.getFormShowParameter().getPkId()).contains("门店一部"));

        list = HostTestSupport.openList("wtp_attconfirmpushrule");
        list.select(Collections.singletonList(41L));
        list.invokeOperation("copy");
        assertTrue(range(list.getLastChild()).getValue().contains("门店二部"));
    }
}

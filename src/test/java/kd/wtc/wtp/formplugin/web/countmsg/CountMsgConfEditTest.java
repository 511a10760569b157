/*
 * Tests the wtp_countmsgconf form: choosing two or more attendance items shows logytype and makes
 * it mandatory, and the person range in the conditionsflex control is validated on save, where a
 * valid range is stored as JSON in conditions_tag. The tests also check how an audited setting
 * locks the range, and how ruledate reaches the condition control before it is cleared. selectF7
 * answers the lookup opened most recently, so each openF7 must come before its selection.
 */
package kd.wtc.wtp.formplugin.web.countmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The count message settings form.
 */
public class CountMsgConfEditTest {

    /**
     * One enum condition, gender equals "1". Its condition name T01 appears in the
     * incomplete-condition message.
     */
    static final String GENDER = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"gender\",\"paramType\":\"enum\","
            + "\"operators\":\"=\",\"value\":\"1\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-incdec.json");
    }

    /**
     * A null condition leaves the control as it is, so the save sees whatever range is already
     * set.
     */
    private static boolean save(FormView view, String condition) {
        if (condition != null) {
            view.<TargetCondition>getControl("conditionsflex").setValue(condition);
        }
        return view.invokeOperation("save").isSuccess();
    }

    @Test
    public void savesTheSettingWithItsCheckedPersonRange() {
        FormView view = HostTestSupport.openForm("wtp_countmsgconf", OperationStatus.ADDNEW, null);
        assertEquals(Boolean.FALSE, view.getVisible("logytype"));
        // Item 507 is never offered in the item lookup.
        assertTrue(view.openF7("attitem", 0).stream().noneMatch(r -> r.getLong("id") == 507L));
        // Picking two items shows logytype and makes it mandatory.
        view.selectF7(Arrays.asList(501L, 502L));
        assertEquals(Boolean.TRUE, view.getVisible("logytype"));
        assertEquals(Boolean.TRUE, view.getMustInput("logytype"));
        view.openF7("msg", 0);
        view.selectF7(Arrays.asList(601L));
        assertEquals(601L, view.getModel().getDataEntity().getLong("msg.id"));
        view.getModel().setValue("logytype", "1");

        // Without a person range the save is refused. With GENDER it passes, and conditions_tag
        // stores that exact JSON.
        assertFalse(save(view, null));
        assertTrue(view.getNotifications().contains("请按要求填写“人员范围”。"));
        assertTrue(save(view, GENDER));
        Object pk = view.getModel().getDataEntity().getPkValue();
        assertEquals(GENDER, MemoryStore.load("wtp_countmsgconf", pk).getString("conditions_tag"));
    }

    @Test
    public void personRangeChecksRefuseTheSave() {
        FormView view = HostTestSupport.openForm("wtp_countmsgconf", OperationStatus.ADDNEW, null);
        // Three refused saves add one notification each: an unsupported operator, empty condition
        // lists, and T01 with an empty value.
        assertFalse(save(view, GENDER.replace("\"=\"", "\"is_or_isSub\"")));
        assertTrue(view.getNotifications().get(0).startsWith("暂不支持"));
        assertFalse(save(view, "{\"conditionList\":[],\"conditionExpressList\":[]}"));
        assertEquals("请按要求填写“人员范围”。", view.getNotifications().get(1));
        assertFalse(save(view, GENDER.replace("\"value\":\"1\"", "\"value\":\"\"")));
        assertEquals("条件T01设置不完整。", view.getNotifications().get(2));
        // No refused save wrote conditions_tag, so it is still null.
        assertNull(view.getModel().getValue("conditions_tag"));
    }

    @Test
    public void oneItemHidesLogicTypeAndAnAuditedSettingLocksItsRange() {
        FormView view = HostTestSupport.openForm("wtp_countmsgconf", OperationStatus.ADDNEW, null);
        view.openF7("attitem", 0);
        // With a single item, logytype is hidden and not mandatory.
        view.selectF7(Arrays.asList(501L));
        assertEquals(Boolean.FALSE, view.getVisible("logytype"));
        assertEquals(Boolean.FALSE, view.getMustInput("logytype"));

        Host.drain();
        // The audited setting 651 opens with ctrlstrategy disabled and its range in VIEW state;
        // unaudit puts the range back into EDIT.
        FormView audited = HostTestSupport.openForm("wtp_countmsgconf", OperationStatus.EDIT, 651L);
        assertEquals(Boolean.FALSE, audited.getEnable("ctrlstrategy"));
        assertEquals(Boolean.TRUE, audited.getVisible("logytype"));
        assertTrue(Host.drain().contains("[wtp_countmsgconf] page state conditionsflex = VIEW"));
        audited.itemClick("tbmain", "unaudit", "unaudit");
        assertTrue(Host.drain().contains("[wtp_countmsgconf] page state conditionsflex = EDIT"));
    }

    @Test
    public void ruleDateReachesTheConditionAndIsCleared() {
        FormView view = HostTestSupport.openForm("wtp_countmsgconf", OperationStatus.ADDNEW, null);
        Host.drain();
        // The date goes to the condition control as 2024-05-01, and the field is cleared straight
        // after.
        view.getModel().setValue("ruledate", MemoryStore.parseDate("2024-05-01"));
        assertTrue(Host.drain().contains("[wtp_countmsgconf] condition date conditionsflex = 2024-05-01"));
        assertNull(view.getModel().getValue("ruledate"));
    }
}

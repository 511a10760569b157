/*
 * Tests the exception scheme form, opened new or from record 522. It checks that item 207 is
 * filled in by default, that a rule is required only under way 1, and that the rule picker waits
 * for an effective date. It also checks that save refuses a rule or process starting after that
 * date. Way 2 clears the rule and process and lets save pass.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExSchemeEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
        view = HostTestSupport.openForm("wtp_exscheme", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    @Test
    public void savesSchemeWithRuleValidAtItsDate() {
        assertEquals(207L, model.getDataEntity().getLong("atdattitem.id"));
        assertEquals(Boolean.TRUE, view.getMustInput("rule"));
        // The rule picker returns null until the date is set, then offers one rule.
        assertNull(view.openF7("rule", 0));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        assertEquals(1, view.openF7("rule", 0).size());
        model.setValue("setruleway", "1");
        model.setValue("rule", 501L);
        model.setValue("exprocess", 511L);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The chosen way is stored in the srw field.
        assertEquals("1", MemoryStore.load("wtp_exscheme", model.getDataEntity().getPkValue()).getString("srw"));
    }

    @Test
    public void saveRefusesLateRuleOrProcessAndWayTwoClearsThem() {
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("rule", 502L);
        model.setValue("exprocess", 512L);
        // The first save reports only the late rule, though process 512 is also late. The process
        // message appears once the rule is valid.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[“新例外规则”的最早生效日期晚于“生效日期”，请调整。]", view.getNotifications().toString());
        model.setValue("rule", 501L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("“新例外处理”的最早生效日期晚于“生效日期”，请调整。"));

        // Way 2 makes the rule optional and empties rule and process, so save passes.
        model.setValue("setruleway", "2");
        assertEquals(Boolean.FALSE, view.getMustInput("rule"));
        assertNull(model.getValue("rule"));
        assertNull(model.getValue("exprocess"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void storedWayIsShownOnOpen() {
        FormView stored = HostTestSupport.openForm("wtp_exscheme", OperationStatus.EDIT, 522L);
        // Record 522 stores way 2, so the rule shows as optional on open.
        assertEquals("2", stored.getModel().getValue("setruleway"));
        assertEquals(Boolean.FALSE, stored.getMustInput("rule"));
    }
}

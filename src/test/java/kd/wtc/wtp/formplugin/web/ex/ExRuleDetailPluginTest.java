/*
 * Tests the conversion-row dialog of an exception rule. setUp opens a new rule dated 2024-01-01
 * with configuration 401 and runs add, so the dialog is the rule's last child. fill() enters a
 * valid row. Each test changes one field to reach a given refusal, or clicks sure and reads the
 * row written into the rule's entryentity. A refusal keeps the dialog open and leaves a
 * notification, read with lastMessage.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExRuleDetailPluginTest {

    private FormView rule;
    private FormView dialog;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
        rule = HostTestSupport.openForm("wtp_exrule", OperationStatus.ADDNEW, null);
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        rule.getModel().setValue("exconfig", new Object[]{401L});
        rule.invokeOperation("add");
        dialog = rule.getLastChild();
        model = dialog.getModel();
    }

    /** Item 201 (minutes) from 30 up, result 204 at a set 15 minutes, for attribute 301. */
    private void fill() {
        // Item 201 is chosen through the picker rather than setValue; the first test then finds
        // vunits set to minute.
        dialog.openF7("attitem", 0);
        dialog.selectF7(Collections.singletonList(201L));
        model.setValue("value", 30L);
        model.setValue("minuteappointvalue", 15L);
        model.setValue("exattribute", 301L);
        model.setValue("resattitem", 204L);
    }

    /**
     * Newest dialog notification; List.get(-1) throws if there is none.
     */
    private String lastMessage() {
        return dialog.getNotifications().get(dialog.getNotifications().size() - 1);
    }

    @Test
    public void returnsRuleIntoNewConversionRowAndReopensIt() {
        assertEquals(Boolean.TRUE, dialog.getVisible("minuteappointvalue"));
        fill();
        assertEquals("minute", model.getValue("vunits"));
        dialog.click("sure");
        assertTrue(dialog.isClosed());
        IDataModel parent = rule.getModel();
        assertEquals("【迟到时长】>=30分钟", parent.getValue("ruleshow", 0));
        assertEquals("【严重迟到时长】按指定值15分钟", parent.getValue("resultshow", 0));
        // The empty end is stored as 86401, and reopening with modifyentry shows it empty again.
        assertEquals(86401L, ((Number) parent.getValue("values", 0)).longValue());

        rule.invokeOperation("modifyentry");
        FormView edit = rule.getLastChild();
        assertNull(edit.getModel().getValue("values"));
        assertEquals(15L, ((Number) edit.getModel().getValue("minuteappointvalue")).longValue());
        // Deal type A hides the appointed value. With end 60, the same row 0 is rewritten in
        // place, so the grid still has one row.
        edit.getModel().setValue("dealtype", "A");
        assertEquals(Boolean.FALSE, edit.getVisible("minuteappointvalue"));
        edit.getModel().setValue("values", 60L);
        edit.click("sure");
        assertEquals("30分钟<=【迟到时长】<60分钟", parent.getValue("ruleshow", 0));
        assertEquals("【严重迟到时长】按实际时长", parent.getValue("resultshow", 0));
        assertEquals(1, parent.getEntryRowCount("entryentity"));
    }

    @Test
    public void sureChecksRequiredFieldsAndValues() {
        // An empty dialog reports each of the three required fields.
        dialog.click("sure");
        assertTrue(dialog.getNotifications().containsAll(Arrays.asList(
                "attitem Error: 请填写此项。", "value Error: 请填写此项。", "resattitem Error: 请填写此项。")));
        fill();
        model.setValue("value", 0L);
        dialog.click("sure");
        assertEquals("value Error: 运算符为“大于等于”时，开始值不能为0。", lastMessage());
        // 90000 is outside 0 to 86400, so it is refused before any other check.
        model.setValue("value", 90000L);
        dialog.click("sure");
        assertEquals("开始值须在0至86400之间。", lastMessage());
        model.setValue("value", 30L);
        // A result item equal to the chosen attendance item is refused on resattitem.
        model.setValue("resattitem", 201L);
        dialog.click("sure");
        assertEquals("resattitem Error: 结果项目不能与考勤项目相同。", lastMessage());
        model.setValue("resattitem", 204L);
        model.setValue("values", 0L);
        dialog.click("sure");
        assertEquals("结束值不能为0。", lastMessage());
        // End 20 minutes is below the 30-minute start. Changing only its unit to hour makes it 20
        // hours, above the start, and sure closes the dialog.
        model.setValue("values", 20L);
        dialog.click("sure");
        assertEquals("开始值须小于结束值。", lastMessage());
        model.setValue("vunits", "hour");
        dialog.click("sure");
        assertTrue(dialog.isClosed());
    }

    @Test
    public void appointValueMustFitItsUnit() {
        fill();
        // Each appointed unit has its own range: day above 0 up to 1, hour 1 to 24, minute 0 to
        // 1440. 1.5, 25 and 1441 each fall just outside, and the dialog stays open.
        model.setValue("appointunit", "day");
        assertEquals(Boolean.TRUE, dialog.getVisible("dayappointvalue"));
        model.setValue("dayappointvalue", new BigDecimal("1.5"));
        dialog.click("sure");
        assertEquals("指定值须大于0且小于或等于1天。", lastMessage());
        model.setValue("appointunit", "hour");
        model.setValue("hourappointvalue", 25L);
        dialog.click("sure");
        assertEquals("指定值须在1至24小时之间。", lastMessage());
        model.setValue("appointunit", "minute");
        model.setValue("minuteappointvalue", 1441L);
        dialog.click("sure");
        assertEquals("指定值须在0至1440分钟之间。", lastMessage());
        assertFalse(dialog.isClosed());
    }

    @Test
    public void chosenItemsMustShareOneUnit() {
        dialog.openF7("attitem", 0);
        // Items 201 and 203 differ in unit and are refused. 201 with 202 shows the sum label and
        // sets vunit to minute.
        dialog.selectF7(Arrays.asList(201L, 203L));
        assertEquals("所选考勤项目的单位须一致。", lastMessage());
        model.setValue("attitem", new Object[]{201L, 202L});
        assertEquals(Boolean.TRUE, dialog.getVisible("sumlabelap"));
        assertEquals("minute", model.getValue("vunit"));
    }
}

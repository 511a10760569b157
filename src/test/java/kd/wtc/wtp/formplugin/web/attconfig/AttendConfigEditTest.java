/*
 * Exercises the attendance configuration form in the test host: each test loads a seeded store,
 * opens a new form with number AC10, then sets values, clicks toolbar items and checks model
 * values, mandatory flags and notifications. The view and model fields are shared by every test
 * and are reset in setUp. Two helpers reach the shift-condition control and the save button, so
 * each test works on the same control and toolbar.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class AttendConfigEditTest {

    /**
     * One condition T01 compares shift.number with BC01 and is named once in the expression list.
     * The third test builds its invalid variants by replacing text inside this string, so the
     * exact spelling of "=" and [{"name":"T01"}] must stay as it is.
     */
    private static final String SHIFT = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"shift.number\",\"operators\":\"=\","
            + "\"value\":\"BC01\"}],\"conditionExpressList\":[{\"name\":\"T01\"}]}";

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attconfig.json");
        view = HostTestSupport.openForm("wtp_attendconfig", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("number", "AC10");
    }

    private void save() {
        view.itemClick("tbmain", "bar_save", "save");
    }

    private TargetCondition shift() {
        return view.getControl("shiftcondition");
    }

    @Test
    public void savesTheShiftConditionAndShowsItAgainOnOpen() {
        shift().setValue(SHIFT);
        save();
        // After a save, the condition JSON is expected unchanged in the hidden field
        // shiftconditionjson_tag. Reopening in EDIT by the saved primary key must rebuild the
        // control from that field.
        assertEquals(SHIFT, model.getValue("shiftconditionjson_tag"));
        FormView reopened = HostTestSupport.openForm("wtp_attendconfig", OperationStatus.EDIT, model.getDataEntity().getPkValue());
        assertEquals(SHIFT, ((TargetCondition) reopened.getControl("shiftcondition")).getValue());
        // Save-and-new on the reopened form is expected to leave the condition control empty for
        // the next record.
        reopened.itemClick("tbmain", "bar_saveandnew", "saveandnew");
        assertNull(((TargetCondition) reopened.getControl("shiftcondition")).getValue());
    }

    @Test
    public void modesRequireTheirFieldsAndZeroDaysFallBackToTheDefault() {
        // With modes B and C the two fixed-day fields become mandatory and the custom plug-in is
        // not; switching the second mode to D makes the plug-in mandatory.
        model.setValue("attenddays", "B");
        model.setValue("attenddaysse", "C");
        assertEquals(Boolean.TRUE, view.getMustInput("fixdays"));
        assertEquals(Boolean.TRUE, view.getMustInput("fixdaysse"));
        assertEquals(Boolean.FALSE, view.getMustInput("customplugin"));
        model.setValue("attenddaysse", "D");
        assertEquals(Boolean.TRUE, view.getMustInput("customplugin"));
        // An entered zero is expected to be replaced by 21.75. compareTo is used so that a scale
        // difference such as 21.750 still counts as equal.
        model.setValue("fixdays", BigDecimal.ZERO);
        assertEquals(0, new BigDecimal("21.75").compareTo(model.getDataEntity().getBigDecimal("fixdays")));
        assertEquals(1, view.openF7("customplugin", 0).size());
    }

    @Test
    public void refusesASubordinateOperatorOrBrokenConditionOnlyInCheckedModes() {
        // Swapping "=" for is_or_isSub gives an operator the save must refuse with its own
        // message.
        shift().setValue(SHIFT.replace("\"=\"", "\"is_or_isSub\""));
        save();
        assertTrue(view.getNotifications().contains("暂不支持“等于/...的下级”，请重新选择其他选项。"));
        // The expression now names T02, which no condition defines, so the save reports it
        // missing. Because neither save went through, the hidden field is still absent.
        shift().setValue(SHIFT.replace("[{\"name\":\"T01\"}]", "[{\"name\":\"T02\"}]"));
        save();
        assertTrue(view.getNotifications().contains("条件表达式中的T02不存在。"));
        assertFalse(model.getDataEntity().containsProperty("shiftconditionjson_tag"));
        // In modes B and C the same broken T02 condition is not checked, so this save writes the
        // hidden field.
        model.setValue("attenddays", "B");
        model.setValue("attenddaysse", "C");
        save();
        assertTrue(model.getDataEntity().containsProperty("shiftconditionjson_tag"));
    }
}

/*
 * Checks the simple date-range form opened as a new record. Setting its start date bsed passes
 * that date to the date-range condition control. Saving either converts the condition's entity key
 * or refuses the condition with a notification.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class OtBaseSetDataRangeEditTest {

    private FormView view;

    @Before
    public void setUp() {
        // Each test starts from a new, unsaved date range.
        view = OvertimeTestData.open("wtp_otsimpledaterange", OperationStatus.ADDNEW, null);
    }

    @Test
    public void savesTheConditionUnderTheRangesOwnKeys() {
        view.getModel().setValue("bsed", date("2024-01-01"));
        // The host logs the date handed to the condition control, and drain returns those lines
        // and clears them.
        assertTrue(Host.drain().contains("[wtp_otsimpledaterange] condition date customcontrolap = 2024-01-01"));
        OvertimeTestData.condition(view, "customcontrolap", condition("T01 otsimpledaterange.wtbd_stddaterange.datetype = 1"));
        assertTrue(view.invokeOperation("save").isSuccess());
        // On save the condition is stored with wtbd_stddaterange replaced by
        // wtp_otsimpledaterangestd in its field path.
        assertEquals(condition("T01 otsimpledaterange.wtp_otsimpledaterangestd.datetype = 1"),
                view.getModel().getValue("daterangecondition"));
    }

    @Test
    public void refusesSubordinateOperatorAndIncompleteConditions() {
        OvertimeTestData.condition(view, "customcontrolap", condition("T01 org is_or_isSub 1"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("条件不支持“等于或下级”运算符。"));
        // A trailing "and" makes the expression malformed, and it is reported as a format error.
        OvertimeTestData.condition(view, "customcontrolap", condition("T01 datetype = 1 and"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("条件表达式格式错误。"));
        // Neither of the refused saves writes daterangecondition.
        assertNull(view.getModel().getValue("daterangecondition"));
    }
}

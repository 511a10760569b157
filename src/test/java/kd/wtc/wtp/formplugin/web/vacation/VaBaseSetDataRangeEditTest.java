/*
 * Checks that the vacation date-range form saves its condition only when the JSON has a supported
 * shape. The WORKDAY constant is the valid base case, and the vacation rule tests reuse it.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VaBaseSetDataRangeEditTest {

    /**
     * One condition, D1 (datetype = 1), with an expression entry whose brackets and logical are
     * empty strings; bad variants are made from it with replace.
     */
    static final String WORKDAY = "{\"conditionList\":[{\"name\":\"D1\",\"param\":\"datetype\",\"operators\":\"=\",\"value\":\"1\"}],"
            + "\"conditionExpressList\":[{\"name\":\"D1\",\"leftBracket\":\"\",\"rightBracket\":\"\",\"logical\":\"\"}]}";

    @Test
    public void savesOnlyAWellFormedCondition() {
        HostTestSupport.seedFile("seed-vacation.json");
        FormView view = HostTestSupport.openForm("wtp_vadaterange", OperationStatus.ADDNEW, null);
        TargetCondition condition = view.getControl("targetconditionap");
        // A new form's condition control starts as the empty string.
        assertEquals("", condition.getValue());
        condition.setValue(WORKDAY.replace("\"logical\":\"\"", "\"logical\":\"and\""));
        assertFalse(view.invokeOperation("save").isSuccess());
        // A logical "and" on the only expression is a format error, so nothing is written to
        // daterangecondition.
        assertNull(view.getModel().getValue("daterangecondition"));
        // Swapping the "=" operator for is_or_isSub trips the operator check instead.
        condition.setValue(WORKDAY.replace("\"=\"", "\"is_or_isSub\""));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[条件表达式格式错误。, 条件不支持“等于或下级”运算符。]", view.getNotifications().toString());
        condition.setValue(WORKDAY);
        assertTrue(view.invokeOperation("save").isSuccess());
        // A valid condition is stored exactly as given.
        assertEquals(WORKDAY, view.getModel().getValue("daterangecondition"));
    }
}

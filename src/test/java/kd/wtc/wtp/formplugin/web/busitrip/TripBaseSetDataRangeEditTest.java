/*
 * Checks that the trip date range form refuses to save an empty condition or one using the "equal
 * or subordinate" operator, and that a valid condition is stored as its JSON text unchanged.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripBaseSetDataRangeEditTest {

    /**
     * One condition, D1, tests datetype = "1", with an expression that uses no brackets and no
     * logical operator.
     */
    static final String WORKDAY = "{\"conditionList\":[{\"name\":\"D1\",\"param\":\"datetype\",\"operators\":\"=\",\"value\":\"1\"}],"
            + "\"conditionExpressList\":[{\"name\":\"D1\",\"leftBracket\":\"\",\"rightBracket\":\"\",\"logical\":\"\"}]}";

    @Test
    public void savesOnlyAValidConditionWithoutSubordinates() {
        HostTestSupport.seedFile("seed-busitrip.json");
        FormView view = HostTestSupport.openForm("wtp_tripdaterange", OperationStatus.ADDNEW, null);
        TargetCondition condition = view.getControl("targetconditionap");
        // The first failed save leaves its notice at index 0. That is why the operator message is
        // read at index 1.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("[适用日期范围:条件不能为空。]", view.getNotifications().toString());
        condition.setValue(WORKDAY.replace("\"=\"", "\"is_or_isSub\""));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("条件不支持“等于或下级”运算符。", view.getNotifications().get(1));
        condition.setValue(WORKDAY);
        assertTrue(view.invokeOperation("save").isSuccess());

        // Reopening the saved record shows the same JSON in the control and in daterangecondition.
        FormView stored = HostTestSupport.openForm("wtp_tripdaterange", OperationStatus.VIEW, view.getModel().getDataEntity().getPkValue());
        assertEquals(WORKDAY, stored.<TargetCondition>getControl("targetconditionap").getValue());
        assertEquals(WORKDAY, MemoryStore.load("wtp_tripdaterange", view.getModel().getDataEntity().getPkValue())
                .getString("daterangecondition"));
    }
}

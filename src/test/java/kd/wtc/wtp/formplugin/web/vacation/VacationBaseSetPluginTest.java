/*
 * Tests the vacation base-set form; each test starts from a new form over seeded vacation data and
 * keeps its model in a field. The tests cover the lactation holiday table, with its unit rule,
 * baby numbering and delete-from-the-end rule, and the overlap types required when overlap is
 * allowed. They also cover the ahead and repair term checks with rounding of the max time,
 * half-day options following the time calculation type, and a stored record opened as a history
 * page.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VacationBaseSetPluginTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-vacation.json");
        view = HostTestSupport.openForm("wtp_vabaseset", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    @Test
    public void lactationHolidaySavesWithItsRowsAndOverlapTypes() {
        // The personinfo combo offers four person fields, in this order.
        assertEquals("[gender=性别, marriagestatus=婚姻状况, birthday=出生日期, joinworktime=参加工作日期]",
                view.<ComboEdit>getControl("personinfo").getComboItems().toString());
        model.setValue("isspecialholiday", true);
        // Under the default unit the special-holiday flag is reset to false; this raises the first
        // message checked at the end.
        assertEquals(Boolean.FALSE, model.getValue("isspecialholiday"));
        model.setValue("unit", "B");
        model.setValue("isspecialholiday", true);
        // Unit B keeps the flag on and fills three lactation rows.
        assertEquals(3, model.getEntryRowCount("wtp_vabasesetbreast"));
        assertEquals(3, model.getValue("offtimeperday", 2));
        view.invokeOperation("newentry");
        // A new row 3 gets baby number 4, one more than its index.
        assertEquals(4, model.getValue("babynum", 3));
        view.<EntryGrid>getControl("wtp_vabasesetbreast").selectRows(1);
        // Deleting row 1, which is not the last row, is refused.
        assertFalse(view.invokeOperation("deleteentry").isSuccess());
        model.setValue("breastdaytype", "A");
        model.setValue("isallowoverlap", true);
        // Overlap is allowed but no overlap types are set, so save fails.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.invokeOperation("newtypeentry");
        view.selectF7(Arrays.asList(1010L, 1020L));
        // After 1010 and 1020 are picked, the type lookup lists three.
        assertEquals(3, view.openF7("vacationtype", 0).size());
        assertTrue(view.invokeOperation("save").isSuccess());
        // Messages appear in the order they arose: unit, delete, overlap types.
        assertEquals("[哺乳假的休假单位为小时，请调整计量单位为小时。, 只能从最后一行开始删除。, 至少有一条哺乳假允许重叠的休假类型。]",
                view.getNotifications().toString());
    }

    @Test
    public void selectedLastBreastRowIsTheOneDeleted() {
        model.setValue("unit", "B");
        model.setValue("isspecialholiday", true);
        while (model.getEntryRowCount("wtp_vabasesetbreast") < 10) {
            view.invokeOperation("newentry");
        }
        view.<EntryGrid>getControl("wtp_vabasesetbreast").selectRows(9);
        // Row 9 is the last of the ten, so deleting it succeeds.
        assertTrue(view.invokeOperation("deleteentry").isSuccess());
        assertEquals(9, model.getEntryRowCount("wtp_vabasesetbreast"));
        assertEquals(1, model.getValue("babynum", 0));
        // The remaining rows keep baby numbers 1 to 9.
        assertEquals(9, model.getValue("babynum", 8));
    }

    @Test
    public void termsAreCheckedAgainstTheirPeriods() {
        model.setValue("isahead", true);
        // Turning on ahead application with no period fails save.
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("aheadperiod", "A");
        model.setValue("maxaheadtime", BigDecimal.ZERO);
        // Under period A, a zero max time is cleared to null.
        assertEquals(null, model.getValue("maxaheadtime"));
        assertFalse(view.invokeOperation("save").isSuccess());
        model.setValue("maxaheadtime", new BigDecimal("2.7"));
        // A max time of 2.7 gives maxaheadtime_real 2; the fraction is dropped.
        assertEquals(2, model.getValue("maxaheadtime_real"));
        model.setValue("isrepair", true);
        model.setValue("repairperiod", "C");
        model.setValue("maxrepairtime", BigDecimal.ZERO);
        // Repair period C accepts a zero max time.
        assertTrue(view.invokeOperation("save").isSuccess());
        // The first message comes from the save at the start, the second from the zero under
        // period A, and the third from the save with the max time empty.
        assertEquals("[请按要求填写预提周期。, 仅在考勤期间条件下，可将最大期限数设置为0。, 请按要求填写预提最大期限。]",
                view.getNotifications().toString());
    }

    @Test
    public void storedAheadApplicationRequiresItsMaxTime() {
        model.setValue("isahead", true);
        model.setValue("aheadperiod", "A");
        model.setValue("maxaheadtime", new BigDecimal("3"));
        assertTrue(view.invokeOperation("save").isSuccess());
        FormView stored = HostTestSupport.openForm("wtp_vabaseset", OperationStatus.EDIT, model.getDataEntity().getPkValue());
        // Reopening the saved record keeps maxaheadtime mandatory because ahead application is on.
        assertEquals(Boolean.TRUE, stored.getMustInput("maxaheadtime"));
    }

    @Test
    public void timeCalcTypeLimitsHalfDayTypes() {
        model.setValue("timecalctype", "B");
        assertEquals("[C=按半天]", view.<ComboEdit>getControl("halfdaytype").getComboItems().toString());
        // Type B leaves only option C and selects it.
        assertEquals("C", model.getValue("halfdaytype"));
    }

    @Test
    public void storedSpecialHolidayKeepsItsFlagOnAHistoryPage() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_vabaseset");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(1102L);
        // These custom params open record 1102 as a history page.
        param.setCustomParam("his_action", "open_edit_data_page");
        param.setCustomParam("boid", 1102L);
        FormView stored = Host.open(param, null, null);
        assertEquals(Boolean.FALSE, stored.getEnable("isspecialholiday"));
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) stored.getModel().getValue("breasttime")));
        assertEquals(5, stored.getModel().getDataEntity().getInt("maxrepairtime"));
        // The stored flag is locked, and loading the record marks no change in the model.
        assertFalse(stored.getModel().getDataChanged());
    }
}

/*
 * Covers the overtime deduction form. subtype decides which fields are required and whether a
 * time-period entry exists. Hour values are range-checked when set. Period rows are checked for
 * order and overlap whenever a time changes, and a failing row has its times reset to -1. Saved
 * values are read back from MemoryStore, and the number of entry rows is kept between one and ten.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;

public class OtSubEditTest {

    private FormView view;
    private IDataModel model;

    private void open(OperationStatus status, Object pk) {
        // Each test opens the form itself, because status and record differ from test to test.
        view = OvertimeTestData.open("wtp_otsub", status, pk);
        model = view.getModel();
    }

    @Test
    public void satisfyAndDeductTypeRequiresHoursAndSavesZerosForTheRest() {
        open(OperationStatus.ADDNEW, null);
        // Subtype D requires satisfyhours and deducthours but not fixtimes, and the unused
        // fixtimes is saved as zero.
        model.setValue("subtype", "D");
        assertTrue(view.getMustInput("satisfyhours"));
        assertTrue(view.getMustInput("deducthours"));
        assertFalse(view.getMustInput("fixtimes"));
        model.setValue("satisfyhours", 4);
        model.setValue("deducthours", new BigDecimal("0.5"));
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = MemoryStore.load("wtp_otsub", model.getDataEntity().getPkValue());
        // BigDecimal values are compared with compareTo, so their scale does not affect the check.
        assertEquals(0, BigDecimal.ZERO.compareTo(stored.getBigDecimal("fixtimes")));
        assertEquals(0, new BigDecimal("0.5").compareTo(stored.getBigDecimal("deducthours")));
    }

    @Test
    public void hoursOutsideZeroToTwentyFourAreCleared() {
        open(OperationStatus.ADDNEW, null);
        // Hours must lie in (0,24]; 0 falls on the open lower bound, so it is cleared.
        model.setValue("deducthours", 0);
        assertNull(model.getValue("deducthours"));
        assertTrue(view.getNotifications().contains("“扣除时长”的取值范围为(0,24]。"));
    }

    @Test
    public void fixedPeriodStartsWithOneRowThatSaveNeedsFilled() {
        open(OperationStatus.ADDNEW, null);
        // Subtype E adds one empty period row, and save refuses it while its start and end are
        // empty. Switching to B removes the rows and makes fixtimes required.
        model.setValue("subtype", "E");
        assertEquals(1, model.getEntryRowCount("entryentity"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("开始时间与结束时间不能为空。"));
        model.setValue("subtype", "B");
        assertEquals(0, model.getEntryRowCount("entryentity"));
        assertTrue(view.getMustInput("fixtimes"));
    }

    @Test
    public void endBeforeStartResetsTheRow() {
        open(OperationStatus.EDIT, 4001L);
        // In record 4001, row 0 gets end 40000, earlier than its start, so both of its times
        // become -1.
        model.setValue("endtime", 40000, 0);
        assertTrue(view.getNotifications().contains("结束时间不能早于开始时间。"));
        assertEquals(-1, model.getEntryEntity("entryentity").get(0).getInt("starttime"));
        assertEquals(-1, model.getEntryEntity("entryentity").get(0).getInt("endtime"));
    }

    @Test
    public void overlappingPeriodResetsTheRow() {
        open(OperationStatus.EDIT, 4001L);
        // Start 45000 in row 1 overlaps row 0, so only row 1 is reset; row 0 keeps its end of
        // 46800.
        model.setValue("starttime", 45000, 1);
        assertTrue(view.getNotifications().contains("与现有时间段重叠，请重新选择。"));
        assertEquals(-1, model.getEntryEntity("entryentity").get(1).getInt("endtime"));
        assertEquals(46800, model.getEntryEntity("entryentity").get(0).getInt("endtime"));
    }

    @Test
    public void aLaterTimeChangeIsCheckedInItsOwnRequest() {
        open(OperationStatus.EDIT, 4001L);
        // Row 1 is first moved to start at 63000. In a new request, setting row 0's end to 64000
        // overlaps it, so row 0's end is reset.
        model.setValue("starttime", 63000, 1);
        Host.newRequest();
        model.setValue("endtime", 64000, 0);
        assertTrue(view.getNotifications().contains("与现有时间段重叠，请重新选择。"));
        assertEquals(-1, model.getEntryEntity("entryentity").get(0).getInt("endtime"));
    }

    @Test
    public void keepsOneRowAndAtMostTen() {
        open(OperationStatus.EDIT, 4001L);
        ((EntryGrid) view.getControl("entryentity")).selectRows(0, 1);
        assertFalse(view.invokeOperation("deleteentry").isSuccess());
        assertTrue(view.getNotifications().contains("最少需要保留一条时段。"));
        // Eight more rows bring record 4001's two rows to ten, and the ninth newentry is refused
        // at that limit.
        for (int i = 0; i < 8; i++) {
            assertTrue(view.invokeOperation("newentry").isSuccess());
        }
        assertFalse(view.invokeOperation("newentry").isSuccess());
        assertEquals(10, model.getEntryRowCount("entryentity"));
        assertTrue(view.getNotifications().contains("最多只允许新增10条分录数据。"));
    }
}

/*
 * Tests the calculation-row dialog that addrow opens on a new wtp_triprule. setUp sets the rule's
 * createorg and bsed (2024-01-01) before addrow, so the dialog opens with both. Choosing a travel
 * type presets the original and result items, and each F7 lookup returns a filtered list. On save,
 * the date-range and limit TargetCondition controls are validated, and each refused save adds its
 * own notification.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TripRuleCalRulePluginTest {

    private FormView dialog;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-busitrip.json");
        FormView rule = HostTestSupport.openForm("wtp_triprule", OperationStatus.ADDNEW, null);
        rule.getModel().setValue("createorg", 100000L);
        // bsed must be set before addrow: the dialog receives it as its bsed custom parameter, and
        // the item lookups leave out items starting after that date.
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        rule.invokeOperation("addrow");
        // The dialog opened by addrow is the last child view of the rule form.
        dialog = rule.getLastChild();
    }

    /**
     * Keeps the order of the rows as returned, so the string comparisons below also check lookup
     * order.
     */
    private List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void presetTypeFillsItemsAndPickersKeepTheirFilters() {
        assertEquals(100000L, dialog.getModel().getDataEntity().getLong("createorg.id"));
        // Travel type 1020 presets originalprj to 41030 and resultprj to 41040. Those two ids are
        // then missing from both item lookups.
        dialog.getModel().setValue("traveltype", 1020L);
        assertEquals(41030L, dialog.getModel().getDataEntity().getLong("originalprj.id"));
        assertEquals(41040L, dialog.getModel().getDataEntity().getLong("resultprj.id"));
        // duration items only, neither chosen item, none that starts after the rule's date
        assertEquals("[41010, 41020, 41060]", ids(dialog.openF7("originalprj", 0)).toString());
        assertEquals("[41010, 41020]", ids(dialog.openF7("resultprj", 0)).toString());
        assertEquals("[721]", ids(dialog.openF7("travelsystem", 0)).toString());
        assertEquals("[1010, 1020]", ids(dialog.openF7("tripsource", 0)).toString());
        assertEquals("[701]", ids(dialog.openF7("travelmeter", 0)).toString());
        // Switching to type 1030 leaves originalprj at 41030.
        dialog.getModel().setValue("traveltype", 1030L);
        assertEquals(41030L, dialog.getModel().getDataEntity().getLong("originalprj.id"));
    }

    @Test
    public void saveChecksBothConditions() {
        // A save on the untouched dialog adds no notification, so the list checked at the end
        // holds only the three messages below.
        dialog.invokeOperation("save");
        assertEquals(0, dialog.getNotifications().size());
        dialog.getModel().setValue("traveltype", 1010L);
        TargetCondition dateRange = dialog.getControl("daterangtargetconditionap");
        // Swapping the "=" operator for is_or_isSub makes the date-range condition invalid, and
        // the save is refused.
        dateRange.setValue(TripBaseSetDataRangeEditTest.WORKDAY.replace("\"=\"", "\"is_or_isSub\""));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        // The date range is restored to the valid condition so the next two refusals come only
        // from the limit control.
        dateRange.setValue(TripBaseSetDataRangeEditTest.WORKDAY);
        TargetCondition limit = dialog.getControl("targetconditionap");
        limit.setValue(TripBaseSetDataRangeEditTest.WORKDAY.replace("\"value\":\"1\"", "\"value\":\"\""));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        limit.setValue(TripBaseSetDataRangeEditTest.WORKDAY.replace("\"=\"", "\"is_or_isSub\""));
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertEquals("[日期范围不支持“等于或下级”运算符。, 条件D1设置不完整。, 适用范围不支持“等于或下级”运算符。]",
                dialog.getNotifications().toString());
        // None of the refused saves wrote limitscope, so it is still null.
        assertNull(dialog.getModel().getValue("limitscope"));
    }
}

/*
 * Covers the quota configuration forms: in-conversion, overdraw, turnover conversion, use config
 * and scheme. Each test opens one form on the seeded quota data and changes fields. It checks the
 * must-input and visibility flags, and the notifications raised by those changes. It then saves
 * and reads the stored record through stored, which shows how view-only fields map to persisted
 * ones: converfatorview to converfator, spercent to percent, sstartdelay to startdelay and
 * setruleway to srw.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The quota configuration forms: in-conversion, overdraw, turnover conversion
 * use and the quota scheme.
 */
public class QuotaConfigEditTest {

    @Before
    public void setUp() {
        HostTestSupport.seedQuota();
    }

    /**
     * Loads the saved record by pk and reads one decimal; callers compare the result with
     * compareTo to ignore scale.
     */
    private static BigDecimal stored(String entity, Object pk, String field) {
        return MemoryStore.load(entity, pk).getBigDecimal(field);
    }

    @Test
    public void inConversionRequiresAndClearsByMethodAndType() {
        // Record 901 opens in edit mode with both conversion type and proportion required.
        FormView view = HostTestSupport.openForm("wtp_qtinconversion", OperationStatus.EDIT, 901L);
        IDataModel model = view.getModel();
        assertEquals(Boolean.TRUE, view.getMustInput("convertype"));
        assertEquals(Boolean.TRUE, view.getMustInput("proportion"));
        model.createNewEntryRow("qtinconverentry");
        // Begin day 2 on the first row warns that it must be 1, and end day 1 warns that the
        // allowed range is 2 to 31, counted from that begin day.
        model.setValue("begintime", "2", 0);
        assertTrue(view.getNotifications().contains("首行分录的开始日期需录入参数[1]。"));
        model.setValue("endtime", "1", 0);
        assertTrue(view.getNotifications().contains("第1行分录结束日期录入数据范围为“2”至“31”。"));

        // Type A drops the proportion requirement and empties the entry rows; method C then clears
        // conversion type and factor and no longer requires the type.
        model.setValue("convertype", "A");
        assertEquals(Boolean.FALSE, view.getMustInput("proportion"));
        assertTrue(model.getEntryEntity("qtinconverentry").isEmpty());
        model.setValue("convermethod", "C");
        assertEquals(Boolean.FALSE, view.getMustInput("convertype"));
        assertNull(model.getValue("convertype"));
        assertNull(model.getValue("converfatorview"));

        model.setValue("convermethod", "B");
        model.setValue("convertype", "A");
        // The view factor 0.8 is persisted into converfator.
        model.setValue("converfatorview", new BigDecimal("0.8"));
        view.invokeOperation("save");
        assertEquals(0, new BigDecimal("0.8").compareTo(stored("wtp_qtinconversion", 901L, "converfator")));
    }

    @Test
    public void inConversionWarnsWhenTheEndIsCleared() {
        FormView view = HostTestSupport.openForm("wtp_qtinconversion", OperationStatus.EDIT, 901L);
        view.getModel().createNewEntryRow("qtinconverentry");
        view.getModel().setValue("begintime", "1", 0);
        view.getModel().setValue("endtime", "5", 0);
        // Clearing the end day after setting 1 and 5 raises the range warning again, now counted
        // from begin day 1.
        view.getModel().setValue("endtime", "", 0);
        assertTrue(view.getNotifications().contains("第1行分录结束日期录入数据范围为“1”至“31”。"));
    }

    @Test
    public void overdrawShowsByTypeAndChecksItemsOnSave() {
        FormView view = HostTestSupport.openForm("wtp_qtoverdraw", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // Switching the overdraw type from A to B hides and clears svalue and makes spercent
        // required.
        model.setValue("overdrawtype", "A");
        model.setValue("svalue", new BigDecimal(3));
        model.setValue("overdrawtype", "B");
        assertEquals(Boolean.FALSE, view.getVisible("svalue"));
        assertNull(model.getValue("svalue"));
        assertEquals(Boolean.TRUE, view.getMustInput("spercent"));
        // The overdraw duration lookup returns null until the effective date is set; after that it
        // lists 5 items.
        assertNull(view.openF7("odvalue", 0));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        assertEquals(5, view.openF7("odvalue", 0).size());

        // Save is refused first for the missing overdrawable duration, then for item 107, which
        // takes effect after the date, then again with item 101.
        model.setValue("rawodvalue", 101L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("定额可透支时长不能为空。"));
        model.setValue("canodvalue", 103L);
        model.setValue("odvalue", 107L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("【定额透支时长】的最早生效时间需早于“生效时间”。"));
        model.setValue("odvalue", 101L);
        assertFalse(view.invokeOperation("save").isSuccess());
        // With percent 20 and item 102 the save succeeds; the hidden value field is stored as
        // zero, not null.
        model.setValue("spercent", new BigDecimal(20));
        model.setValue("odvalue", 102L);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object pk = model.getDataEntity().getPkValue();
        assertEquals(0, new BigDecimal(20).compareTo(stored("wtp_qtoverdraw", pk, "percent")));
        assertEquals(0, BigDecimal.ZERO.compareTo(stored("wtp_qtoverdraw", pk, "value")));
    }

    @Test
    public void turnoverConversionFiltersUnitsAndRequiresDateForMethodD() {
        FormView view = HostTestSupport.openForm("wtp_qtturnoverconvert", OperationStatus.EDIT, 801L);
        IDataModel model = view.getModel();
        // Record 801 shows the stored factor as 1.5, and its settlement item lookup excludes items
        // whose unit is "time".
        assertEquals(0, new BigDecimal("1.5").compareTo((BigDecimal) model.getValue("conversionfatorview")));
        assertFalse(view.openF7("settlementitem", 0).stream().anyMatch(r -> "time".equals(r.getString("unit"))));
        // Method D makes the convert date required; switching back to A clears the date and its
        // requirement.
        model.setValue("conversionmethod", "D");
        assertEquals(Boolean.TRUE, view.getMustInput("convertdate"));
        model.setValue("convertdate", MemoryStore.parseDate("2024-06-30"));
        model.setValue("conversionmethod", "A");
        assertEquals(Boolean.FALSE, view.getMustInput("convertdate"));
        assertNull(model.getValue("convertdate"));
        // A cleared factor is persisted as zero.
        model.setValue("conversionfatorview", null);
        view.invokeOperation("save");
        assertEquals(0, BigDecimal.ZERO.compareTo(stored("wtp_qtturnoverconvert", 801L, "conversionfator")));
    }

    @Test
    public void useConfigTogglesDelaysAndChecksItemsOnSave() {
        FormView view = HostTestSupport.openForm("wtp_qtuseconfig", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // Turning the start delay on requires its unit; turning the end delay on and then off
        // clears senddelay and hides enddelayunit.
        model.setValue("sdelay", true);
        assertEquals(Boolean.TRUE, view.getMustInput("startdelayunit"));
        model.setValue("sstartdelay", 2);
        model.setValue("startdelayunit", "A");
        model.setValue("edelay", true);
        model.setValue("senddelay", 4);
        model.setValue("edelay", false);
        assertNull(model.getValue("senddelay"));
        assertEquals(Boolean.FALSE, view.getVisible("enddelayunit"));

        // Save fails in turn for a missing freeze item and for the same item used as both usage
        // and freeze; the start delay of 2 is stored as startdelay.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("定额冻结时长不能为空。"));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("useduration", 101L);
        model.setValue("freeze", 101L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("“定额使用时长”、“定额冻结时长”不能为同一个考勤项目。"));
        model.setValue("freeze", 102L);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(2, MemoryStore.load("wtp_qtuseconfig", model.getDataEntity().getPkValue()).getInt("startdelay"));
    }

    @Test
    public void useConfigReadsItemsSeededByIdAsTheStoredItems() {
        // The freeze item is seeded as a bare id while the usage duration is seeded as an object;
        // both must resolve to item 101, so the name loads and the same-item check fires.
        MemoryStore.seed(JSON.parseObject("{\"wtp_qtuseconfig\": [{\"id\": 509, \"bsed\": \"2024-01-01\","
                + " \"useduration\": {\"id\": 101}, \"freeze\": 101}]}"));
        FormView view = HostTestSupport.openForm("wtp_qtuseconfig", OperationStatus.EDIT, 509L);
        assertEquals("年假结转时长", view.getModel().getDataEntity().getString("freeze.name"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("“定额使用时长”、“定额冻结时长”不能为同一个考勤项目。"));
    }

    @Test
    public void schemeRequiresAnEffectiveRuleWhenSetByRule() {
        FormView view = HostTestSupport.openForm("wtp_qtscheme", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // Rule-based setup ("1") makes the rule required; its lookup returns null and save fails
        // while no effective date is set.
        model.setValue("setruleway", "1");
        assertEquals(Boolean.TRUE, view.getMustInput("rule"));
        assertNull(view.openF7("rule", 0));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("请按要求填写“定额规则”。"));

        // On 2023-01-01 the rule lookup is empty and rule 1001 is rejected as effective too late;
        // on 2024-01-01 the save succeeds and srw stores "1".
        model.setValue("bsed", MemoryStore.parseDate("2023-01-01"));
        assertTrue(view.openF7("rule", 0).isEmpty());
        model.setValue("rule", 1001L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("【定额规则】的最早生效时间需早于“生效时间”。"));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("1", MemoryStore.load("wtp_qtscheme", model.getDataEntity().getPkValue()).getString("srw"));

        // Switching the setup way to "0" clears the rule and drops its requirement.
        model.setValue("setruleway", "0");
        assertNull(model.getValue("rule"));
        assertEquals(Boolean.FALSE, view.getMustInput("rule"));
    }
}

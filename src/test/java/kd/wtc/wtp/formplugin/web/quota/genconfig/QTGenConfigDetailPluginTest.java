/*
 * Tests the rule dialog of a TYPE_A generation config. setUp opens the parent new with createorg,
 * bsed and qttype set, runs "add" and keeps the dialog it opened. The tests check the defaults the
 * dialog takes from the type, the records its lookups offer, the required-field and same-item
 * checks on "sure", and how a stored condition reaches the TargetCondition control and returns.
 * They also call QTGenConfigService.checkConditionJson directly on faulty conditions. Each failure
 * is read as the newest notification, because notifications accumulate.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.TYPE_A;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTGenConfigDetailPluginTest {

    private FormView parent;
    private FormView detail;

    @Before
    public void setUp() {
        QuotaTestData.seed();
        parent = HostTestSupport.openForm("wtp_qtgenconfig", OperationStatus.ADDNEW, null);
        // The createorg set on the parent is carried into the dialog, as checked at 178.
        parent.getModel().setValue("createorg", 1L);
        parent.getModel().setValue("bsed", date("2024-01-01"));
        parent.getModel().setValue("qttype", TYPE_A);
        parent.invokeOperation("add");
        detail = parent.getLastChild();
    }

    /**
     * Keeps the rows' ids in their order, so the lookup results below are compared including their
     * order.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    public void opensWithTheTypesItemsAndOffersItemsOfItsUnitAndDate() {
        // The unit label shows "天" for TYPE_A; the dialog receives the unit as the custom param
        // "A" (see QTGenConfigEditTest).
        assertEquals("天", ((Label) detail.getControl("unit")).getText());
        assertEquals(1L, detail.getModel().getDataEntity().getLong("createorg.id"));
        assertEquals(NJ_GEN, detail.getModel().getDataEntity().getLong("resultattitem.id"));
        // With no condition the condition panel opens collapsed; once a condition is stored it
        // opens expanded, as checked at 209.
        assertEquals(Boolean.TRUE, ((Container) detail.getControl("confitionflex")).getCollapse());
        // The enjoyattitem lookup offers exactly these four records in this order, and the
        // qualification lookup offers only 701.
        assertEquals(Arrays.asList(303L, NJ_GEN, QuotaTestData.NJ_OWN, 1661678551465721856L),
                ids(detail.openF7("enjoyattitem", 0)));
        assertEquals(Arrays.asList(701L), ids(detail.openF7("qualification", 0)));

        // NJ_GEN is already the default resultattitem, so choosing it as enjoyattitem too is
        // refused on "sure" and the dialog stays open.
        detail.getModel().setValue("enjoyattitem", NJ_GEN);
        detail.click("sure");
        assertEquals("“定额享有时长”、“定额生成时长”不能为同一个考勤项目。", detail.getNotifications().get(0));
        assertFalse(detail.isClosed());
    }

    @Test
    public void sureMarksEveryEmptyItem() {
        // Both defaulted items are cleared, and "sure" reports each missing field separately.
        detail.getModel().setValue("resultattitem", null);
        detail.getModel().setValue("usableattitem", null);
        detail.click("sure");
        assertEquals(Arrays.asList("resultattitem Error: 请填写此项。", "usableattitem Error: 请填写此项。"),
                detail.getNotifications());
    }

    @Test
    public void storedConditionRoundTripsThroughTheControlsFullKeys() {
        detail.getModel().setValue("itemvalue", new BigDecimal("5"));
        ((TargetCondition) detail.getControl("conditionfilterlap")).setValue(condition("T01 age >= 18"));
        detail.click("sure");
        parent.invokeOperation("modifyentry");
        FormView again = parent.getLastChild();
        String shown = ((TargetCondition) again.getControl("conditionfilterlap")).getValue();
        assertTrue(shown.contains("\"CT_1300_S.hrpi_pernontsprop.age\""));
        assertEquals(Boolean.FALSE, ((Container) again.getControl("confitionflex")).getCollapse());
        again.click("sure");
        assertEquals(condition("T01 age >= 18"), parent.getModel().getValue("conditionfilter", 0));
        assertEquals("【age】大于等于“18”", parent.getModel().getValue("conditionfiltershow", 0));
    }

    @Test
    public void conditionChecksStopAtTheFirstFault() {
        // Pairs of a condition and its expected message. The faults are: an operator that is not
        // supported, an incomplete term, values with more than two decimals or above 9999 for
        // companyage and workage, an opening bracket injected into the JSON with no closing one,
        // and two terms with no connective between them.
        String[] faults = {
            condition("T01 org is_or_isSub 1"), "条件不支持“等于或下级”运算符。",
            condition("T01 age > - and", "T02 age is_null -"), "条件设置不完整，请填写参数、运算符和值。",
            condition("T01 companyage >= 1.555"), "司龄的值请输入[0，9999]范围内的小数点后两位数值。",
            condition("T01 workage <= 10000"), "工龄的值请输入[0，9999]范围内的小数点后两位数值。",
            condition("T01 age > 30").replace("\"name\":\"T01\"}]", "\"name\":\"T01\",\"leftBracket\":\"((\"}]"),
            "逻辑表达式格式错误。",
            condition("T01 age > 30", "T02 age < 60"), "条件表达式格式错误。",
        };
        // Steps by 2: faults[i] is the condition and faults[i + 1] is its message. Each message is
        // read as the newest notification, since they pile up over the loop.
        for (int i = 0; i < faults.length; i += 2) {
            assertFalse(faults[i], QTGenConfigService.checkConditionJson(faults[i], detail));
            assertEquals(faults[i + 1], detail.getNotifications().get(detail.getNotifications().size() - 1));
        }
        // Builds 11 terms, T10 to T20, each "age > 1" and all but the last followed by "and".
        // Exceeding the limit of 10 is then the only fault.
        String[] eleven = new String[11];
        for (int i = 0; i < eleven.length; i++) {
            eleven[i] = "T" + (10 + i) + " age > 1" + (i < 10 ? " and" : "");
        }
        assertFalse(QTGenConfigService.checkConditionJson(condition(eleven), detail));
        assertEquals("条件个数最多为10个。", detail.getNotifications().get(detail.getNotifications().size() - 1));
        // A valid expression returns true. An is_null term on org passes, even though the
        // is_or_isSub operator on org was refused above.
        assertTrue(QTGenConfigService.checkConditionJson(condition("T01 age > 30 or", "T02 org is_null -"), detail));
    }
}

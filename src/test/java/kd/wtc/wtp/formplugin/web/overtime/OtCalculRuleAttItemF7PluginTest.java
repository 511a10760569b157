/*
 * Opens a new calculation-rule dialog through addrow on rule 5001, after giving the rule a start
 * date. It then checks which records each item lookup offers, and that one item cannot be used in
 * two fields.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

public class OtCalculRuleAttItemF7PluginTest {

    private FormView dialog;

    @Before
    public void setUp() {
        FormView rule = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        // addrow needs the start date bsed; OverworkRuleEditTest shows it refused without one.
        rule.getModel().setValue("bsed", date("2024-01-01"));
        rule.invokeOperation("addrow");
        dialog = rule.getLastChild();
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        // Reduces lookup rows to their ids, so the assertions also compare the order of the
        // offered list.
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void sourceItemsAreDurationsSavedAsDetailsOrUnsavedAndResultsOnlySavedDetails() {
        assertEquals(Arrays.asList(1101L, 1102L, 1103L, 1104L, 1201L, 1202L, 1204L),
                ids(dialog.openF7("originalprj", 0)));
        // The result-item lookup offers the same items as the source lookup except 1201.
        assertEquals(Arrays.asList(1101L, 1102L, 1103L, 1104L, 1202L, 1204L),
                ids(dialog.openF7("resultprj", 0)));
        assertEquals(Arrays.asList(1010L, 1020L, 1040L), ids(dialog.openF7("otcompenmode", 0)));
    }

    @Test
    public void theSameItemInTwoFieldsIsRefused() {
        dialog.getModel().setValue("resultprj", 1104L);
        dialog.getModel().setValue("subprj", 1104L);
        // When subprj is set to the same item as resultprj, the new value is cleared and a notice
        // says the two may not be the same attendance item.
        assertNull(dialog.getModel().getValue("subprj"));
        assertTrue(dialog.getNotifications().contains("抵扣后项目、结果项目两者不能为同一个考勤项目。"));
    }
}

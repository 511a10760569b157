/*
 * Tests the calculation-rule dialog opened with "newentry" from a new vacation rule whose bsed is
 * set first; the dialog and its model are kept in fields. The tests check the items filled from a
 * preset vacation type and base set, the lookup counts, and the round rule making its item
 * mandatory. They also check the save refusals, the final save's warning, and the values written
 * back to rule row 0 once the dialog closes.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class VaCalculateRuleEditTest {

    private FormView rule;
    private FormView dialog;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-vacation.json");
        rule = HostTestSupport.openForm("wtp_varule", OperationStatus.ADDNEW, null);
        // bsed is set before the dialog opens; the lookup counts below are checked with it in
        // place.
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        rule.invokeOperation("newentry");
        dialog = rule.getLastChild();
        model = dialog.getModel();
    }

    @Test
    public void presetTypeFillsItemsAndPickersFollowTheRuleDate() {
        model.setValue("vatype", 1010L);
        // Type 1010 fills both vaitem and resultitem.
        assertEquals(51010L, model.getDataEntity().getLong("vaitem.id"));
        assertEquals(51170L, model.getDataEntity().getLong("resultitem.id"));
        model.setValue("vabasesetid", 1101L);
        // Base set 1101 fills the shift conversion item.
        assertEquals(51280L, model.getDataEntity().getLong("timebyshiftitem.id"));
        assertEquals(5, dialog.openF7("vaitem", 0).size());
        assertEquals(1, dialog.openF7("vabasesetid", 0).size());
        model.setValue("roundrule", 601L);
        // Setting a round rule makes roundruleitem mandatory, and clearing it lifts that again.
        assertEquals(Boolean.TRUE, dialog.getMustInput("roundruleitem"));
        model.setValue("roundrule", null);
        assertEquals(Boolean.FALSE, dialog.getMustInput("roundruleitem"));
    }

    @Test
    public void saveChecksShiftItemTypeAndQuota() {
        // An empty dialog cannot be saved.
        assertFalse(dialog.invokeOperation("save").isSuccess());
        // fill sets the type, base set 1101 and the WORKDAY condition, the same way the rule tests
        // do.
        VacationRuleEditTest.fill(dialog, 1010L);
        model.setValue("isquota", true);
        // Marking the holiday as a quota holiday makes deductrule required.
        assertEquals(Boolean.TRUE, dialog.getMustInput("deductrule"));
        model.setValue("deductrule", 901L);
        model.setValue("vabasesetid", 1102L);
        model.setValue("timebyshiftitem", 51280L);
        assertFalse(dialog.invokeOperation("save").isSuccess());
        // With base set 1102 and item 51280, save reports the missing shift conversion time, then
        // the quota-versus-special-holiday conflict twice.
        assertEquals("[请填写“班次/日历天转换时长”。, 定额假不能为特殊假，请调整。, 定额假不能为特殊假，请调整。]",
                dialog.getNotifications().subList(0, 3).toString());
        model.setValue("vabasesetid", 1101L);
        model.setValue("issplit", true);
        // Back on base set 1101 with issplit on, save passes.
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertEquals("休假基础配置和定额扣减规则都设置了单位时长，系统将按定额扣减规则的单位时长进行校验。",
                dialog.getNotifications().get(dialog.getNotifications().size() - 1));
        // A successful save closes the dialog and writes the row back.
        assertTrue(dialog.isClosed());
        assertEquals(Boolean.FALSE, rule.getModel().getValue("isnonquotaapply", 0));
        assertNull(rule.getModel().getValue("limitscope", 0));
    }
}

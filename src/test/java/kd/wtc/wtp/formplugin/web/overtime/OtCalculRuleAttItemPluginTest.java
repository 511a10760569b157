/*
 * Checks the second child form of the dialog for row 0 of rule 5001: its title number, its
 * conversion factor, and the modes its compensation-mode lookup offers.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class OtCalculRuleAttItemPluginTest {

    @Test
    public void childShowsItsModeAndOffersOnlyModesNoOtherChildHolds() {
        FormView rule = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        ((EntryGrid) rule.getControl("overworkcalentry")).selectRows(0);
        rule.invokeOperation("editrow");
        FormView dialog = rule.getLastChild();
        List<String> panels = ((Container) dialog.getControl("attitemflex")).getAdded();
        FormView second = Host.getView(panels.get(1));
        assertEquals("补偿方式2:", ((Label) second.getControl("title")).getText());
        // compareTo is used so that 1.5 matches whatever the BigDecimal's scale.
        assertEquals(0, new BigDecimal("1.5").compareTo((BigDecimal) second.getModel().getValue("originalconf")));
        List<DynamicObject> offered = second.openF7("otcompenmode", 0);
        // The lookup offers exactly two modes, 1020 and 1040, in that order.
        assertEquals(2, offered.size());
        assertEquals(1020L, offered.get(0).getLong("id"));
        assertEquals(1040L, offered.get(1).getLong("id"));
    }
}

/*
 * Exercises the panel of child forms inside the calculation-rule dialog for row 0 of rule 5001.
 * Each compensation mode gets a child form added to attitemflex. Closing a child removes its panel
 * and renumbers the children after it. The employee-choice switch decides whether children or the
 * default panel are shown, and the overtime type decides which items those children receive.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class OtCalculRuleAttItemFlexPluginTest {

    private FormView rule;
    private FormView dialog;

    @Before
    public void setUp() {
        rule = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        ((EntryGrid) rule.getControl("overworkcalentry")).selectRows(0);
        rule.invokeOperation("editrow");
        dialog = rule.getLastChild();
    }

    private List<String> panels() {
        // Returns the keys of the child views currently added to the container, in panel order;
        // Host.getView turns a key into its FormView.
        return ((Container) dialog.getControl("attitemflex")).getAdded();
    }

    private FormView child(int i) {
        return Host.getView(panels().get(i));
    }

    @Test
    public void showsOneChildFormPerCompensationModeAndRenumbersWhenOneCloses() {
        // Row 0 opens with two children, so the default panel is hidden; additem adds a third
        // child.
        assertEquals(2, panels().size());
        assertFalse(dialog.getVisible("attitemflexdefault"));
        dialog.click("additem");
        assertEquals(3, panels().size());
        String first = panels().get(0);
        // After the first child closes, the next child takes index 0 and the title numbers shift
        // down, so the former third child now reads 补偿方式2.
        child(0).close();
        assertFalse(panels().contains(first));
        assertEquals(0, child(0).getModel().getValue("index"));
        assertEquals("补偿方式2:", ((Label) child(1).getControl("title")).getText());
        // Save fails because the added child has no compensation mode; the notice appears on that
        // child, prefixed with its number.
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(child(1).getNotifications().contains("补偿方式2：请按要求填写“补偿方式”。"));
    }

    @Test
    public void choiceOffFillsTheDefaultPanelAndChoiceOnNeedsAMode() {
        // Switching choice off removes every child and fills deduction item 1103 in the default
        // panel. Switching it back on adds one child with result item 1104.
        dialog.getModel().setValue("isempchoice", false);
        assertTrue(panels().isEmpty());
        assertTrue(dialog.getVisible("attitemflexdefault"));
        assertEquals(1103L, ((DynamicObject) dialog.getModel().getValue("subprj")).getLong("id"));
        dialog.getModel().setValue("isempchoice", true);
        assertEquals(1, panels().size());
        assertEquals(1104L, ((DynamicObject) child(0).getModel().getValue("resultprj")).getLong("id"));
        child(0).close();
        // With choice on and no child left, save is refused because at least one compensation mode
        // must remain.
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("员工自选时至少保留一条补偿方式。"));
    }

    @Test
    public void aTypeThatAnotherRowHasIsRefusedAndItsOwnFillsEveryChild() {
        dialog.openF7("ottype", 0);
        // Type 1020 already has a rule in another row, so it is cleared with a notice. Type 1010
        // is accepted, and its deduction item 1103 is set in every child.
        dialog.selectF7(Collections.singletonList(1020L));
        assertNull(dialog.getModel().getValue("ottype"));
        assertTrue(dialog.getNotifications().contains("已存在该加班类型的规则。"));
        dialog.openF7("ottype", 0);
        dialog.selectF7(Collections.singletonList(1010L));
        assertEquals(1103L, ((DynamicObject) child(0).getModel().getValue("subprj")).getLong("id"));
        assertEquals(1103L, ((DynamicObject) child(1).getModel().getValue("subprj")).getLong("id"));
    }
}

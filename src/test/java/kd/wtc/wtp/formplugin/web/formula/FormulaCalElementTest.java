/*
 * Exercises the calculation element edit form and its category tree list against the in-memory
 * host. Each test reseeds from the shared formula JSON, opens the form or list by form id, and
 * drives it through model changes, F7 picks and operations. It then checks enablement, visibility,
 * required flags, notifications, and what MemoryStore holds after a save.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The calculation element form and its tree list. */
public class FormulaCalElementTest {

    @Before
    public void setUp() {
        // Reseeding before every test gives each one the same records, so a save of element 1102
        // in one test cannot change what another test reads.
        HostTestSupport.seedFile("seed-formula.json");
    }

    @Test
    public void parentCategoryDecidesTheTypeAndSaveKeepsTheUniqueCode() {
        // Element 1102 opens with its type locked and the data type shown; the parent F7 then
        // offers three categories.
        FormView view = HostTestSupport.openForm("wtp_formulacalelement", OperationStatus.EDIT, 1102L);
        assertEquals(Boolean.FALSE, view.getEnable("eletype"));
        assertEquals(Boolean.TRUE, view.getVisible("datatype"));
        assertEquals(3, view.openF7("parent", 0).size());
        // Picking category 1010 as parent forces the type to "1". Picking 1020 clears the type and
        // unlocks it for input.
        view.selectF7(Collections.singletonList(1010L));
        assertEquals("1", view.getModel().getValue("eletype"));
        view.openF7("parent", 0);
        view.selectF7(Collections.singletonList(1020L));
        assertNull(view.getModel().getValue("eletype"));
        assertEquals(Boolean.TRUE, view.getEnable("eletype"));
        view.getModel().setValue("eletype", "2");
        assertEquals(Boolean.TRUE, view.getVisible("datatype"));
        assertEquals(Boolean.TRUE, view.getMustInput("datatype"));
        // "1OT" begins with a digit, so the model refuses it and leaves the number empty. Save
        // then fails because the number is empty and the now-required data type is unset.
        view.getModel().setValue("number", "1OT");
        assertNull(view.getModel().getValue("number"));
        assertEquals("编码只能由字母、数字、下划线组成，且不能以数字开头。", view.getNotifications().get(0));
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("datatype", "1");
        view.getModel().setValue("number", "OT_BASE");
        assertTrue(view.invokeOperation("save").isSuccess());
        // After a successful save, the stored unique code is "FM$A$A$" followed by the number just
        // entered.
        assertEquals("FM$A$A$OT_BASE", MemoryStore.load("wtp_formulacalelement", 1102L).getString("uniquecode"));
    }

    @Test
    public void aChildOfThePresetCategoryIsADetailElement() {
        FormView view = HostTestSupport.openForm("wtp_formulacalelement", OperationStatus.EDIT, 1101L);
        assertEquals("1", view.getModel().getValue("eletype"));
        assertEquals(Boolean.FALSE, view.getEnable("eletype"));
    }

    @Test
    public void treeShowsTheCategoriesAndListsTheElementsUnderTheClickedOne() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("wtp_formulacalelementtree");
        param.setBillFormId("wtp_formulacalelement");
        ListView list = (ListView) Host.open(param, null, null);
        assertEquals("计算元素", list.getTreeModel().getRoot().getText());
        assertEquals(2, list.getTreeModel().getRoot().getChildren().size());
        // Clicking category node 1020 filters the list rows down to the single element 1030 filed
        // under it.
        list.clickNode("1020");
        assertEquals(Collections.singletonList(1030L), Arrays.asList(list.getRows().stream().map(r -> r.getPkValue()).toArray()));
    }

    @Test
    public void aNewElementOpensBeforeItsParentIsChosen() {
        // A new element has no parent yet, so the data type field starts hidden.
        FormView view = HostTestSupport.openForm("wtp_formulacalelement", OperationStatus.ADDNEW, null);
        assertEquals(Boolean.FALSE, view.getVisible("datatype"));
    }
}

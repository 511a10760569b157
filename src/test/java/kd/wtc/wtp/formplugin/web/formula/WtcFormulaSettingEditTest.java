/*
 * Exercises a new formula setting form plus its history-version list. The tests cover the required
 * attendance item and how it drives the result item. They check that the item is cleared when the
 * effective date moves and which function ids reach the cached function tree. setUp reseeds and
 * opens a fresh form in add mode before every test.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/** The formula setting form and its list. */
public class WtcFormulaSettingEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-formula.json");
        view = HostTestSupport.openForm("wtp_formulaset", OperationStatus.ADDNEW, null);
        model = view.getModel();
    }

    @Test
    public void attendanceItemIsRequiredAndBecomesTheResultItem() {
        assertEquals(Boolean.TRUE, view.getMustInput("attitem"));
        // Grammar check fails while the attendance item is empty and reports that it is empty.
        assertFalse(view.invokeOperation("grammarcheck").isSuccess());
        assertEquals("考勤项目为空。", view.getNotifications().get(0));
        // The attendance item F7 stays closed until org, creation time and effective date are set.
        // After that, exactly one item qualifies.
        assertNull(view.openF7("attitem", 0));
        model.setValue("createorg", 100000L);
        model.setValue("createtime", MemoryStore.parseDate("2025-01-01"));
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        assertEquals(1, view.openF7("attitem", 0).size());
        view.selectF7(Collections.singletonList(2001L));
        // Choosing attendance item 2001 also fills the result item with 2001.
        assertEquals(2001L, model.getDataEntity().getLong("resultitem.id"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void anItemThatStartsAfterTheNewDateIsCleared() {
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        model.setValue("attitem", 2002L);
        assertEquals(2002L, model.getDataEntity().getLong("resultitem.id"));
        // Moving the effective date from 2024-01-01 to 2024-02-01 clears the attendance item 2002
        // set earlier, and its result item with it.
        model.setValue("bsed", MemoryStore.parseDate("2024-02-01"));
        assertNull(model.getValue("attitem"));
        assertNull(model.getValue("resultitem"));
    }

    @Test
    public void elasticityFunctionsStayHiddenWhileTheirGrayscaleIsOff() {
        // The page cache keeps the function tree as a string under "funcTree". Only id 9001
        // appears; the other two ids asserted here are left out.
        String funcTree = view.getPageCache().get("funcTree");
        assertTrue(funcTree.contains("9001"));
        assertFalse(funcTree.contains("2017457748437916672"));
        assertFalse(funcTree.contains("9003"));
    }

    @Test
    public void historyVersionsListNewestFirst() {
        kd.bos.list.ListShowParameter param = new kd.bos.list.ListShowParameter();
        param.setBillFormId("wtp_formulaset");
        // The "showhisversion" option makes the list sort by bsed descending, so version 4003 is
        // the first row.
        param.setCustomParam("option", "showhisversion");
        ListView list = (ListView) kd.bos.host.Host.open(param, null, null);
        assertEquals("bsed desc", list.getOrderBy());
        assertEquals(4003L, list.getRows().get(0).getPkValue());
    }
}

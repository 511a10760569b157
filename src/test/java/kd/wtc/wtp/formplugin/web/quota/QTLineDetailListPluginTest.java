/*
 * Exercises the quota detail list, its detail edit form and the bill deal form on the seeded quota
 * data. setUp opens the detail list for the year 2024. The tests read rows, search, select and
 * invoke operations on it, then inspect notifications and the child form that each action opens,
 * reached through getLastChild.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The quota detail list, its detail edit form and the bill deal form.
 */
public class QTLineDetailListPluginTest {

    /**
     * Reopened before every test, so selection, notifications and child forms start empty.
     */
    private ListView list;

    @Before
    public void setUp() {
        HostTestSupport.seedQuota();
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtte_qtlinedetail");
        // The selectYear custom parameter limits the rows to that year; two details are expected
        // for 2024.
        param.setCustomParam("selectYear", "2024");
        list = (ListView) Host.open(param, null, null);
    }

    @Test
    public void listsTheYearsDetailsWithSummedValues() {
        List<DynamicObject> rows = list.getRows();
        assertEquals(2, rows.size());
        DynamicObject first = rows.get(0);
        assertEquals("2BD", first.getString("number"));
        // compareTo is used so that a stored 5.00 still equals 5 regardless of scale.
        assertEquals(0, new BigDecimal(5).compareTo(first.getBigDecimal("pastvalue")));
        assertEquals(0, new BigDecimal(3).compareTo(rows.get(1).getBigDecimal("cdedvalue")));

        // Searching by org 100001 must keep the filter value in the page cache and must leave no
        // rows.
        list.search(Collections.singletonMap("org.id", "100001"));
        assertEquals("100001", list.getPageCache().get("org.id"));
        assertTrue(list.getRows().isEmpty());
    }

    @Test
    public void discardNeedsAnUnusedEffectiveRowAndAConfirm() {
        // Runs the guards in order: no selection, then the consumed row 3002, then enabling 3001,
        // which is not in the invalid status.
        assertFalse(list.invokeOperation("discard").isSuccess());
        assertTrue(list.getNotifications().contains("没有选中行。"));
        list.select(Collections.singletonList(3002L));
        assertFalse(list.invokeOperation("discard").isSuccess());
        assertTrue(list.getNotifications().contains("该明细已被消费，无法变更状态。"));
        list.select(Collections.singletonList(3001L));
        assertFalse(list.invokeOperation("qtenable").isSuccess());
        assertTrue(list.getNotifications().contains("只能启用“失效”的定额明细数据。"));

        // The first discard on 3001 reports no success because it only raises a confirm; answering
        // Yes performs the discard and clears the selection.
        assertFalse(list.invokeOperation("discard").isSuccess());
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(list.getNotifications().contains("所选明细数据已废弃。"));
        assertTrue(list.getSelectedRows().isEmpty());
    }

    @Test
    public void hyperlinksOpenDetailsOrTheFile() {
        // The usablevalue link on row 0 opens the usable detail form with detailIds [4001], while
        // freezevalue on the same row has no generated data and only raises a message.
        list.hyperLinkClick("usablevalue", 0);
        Map<String, Object> params = list.getLastChild().getFormShowParameter().getCustomParams();
        assertEquals("wtte_usabledetail", list.getLastChild().getFormShowParameter().getFormId());
        assertEquals(Collections.singletonList(4001L), params.get("detailIds"));
        list.hyperLinkClick("freezevalue", 0);
        assertTrue(list.getNotifications().contains("定额核算未生成此数据，无法跳转。"));
        // The file name link on row 1 opens the attendance file whose pk is 2001, and qtadd passes
        // org 100000 to the new form.
        list.hyperLinkClick("attfileid_name", 1);
        assertEquals(2001L, list.getLastChild().getFormShowParameter().getPkId());
        list.invokeOperation("qtadd");
        assertEquals(100000L, (long) list.getLastChild().getFormShowParameter().getCustomParam("org"));
    }

    @Test
    public void detailSaveKeepsTheVersionAndStoresTheBoid() {
        // After saving with attfilebo set to 2001, attfileid keeps 2001 while attfilebo is stored
        // as 2000.
        FormView edit = HostTestSupport.openForm("wtte_qtlinedetail", OperationStatus.ADDNEW, null);
        edit.getModel().setValue("attfilebo", 2001L);
        edit.invokeOperation("save");
        assertEquals(2001L, edit.getModel().getDataEntity().getLong("attfileid.id"));
        assertEquals(2000L, edit.getModel().getDataEntity().getLong("attfilebo.id"));
    }

    @Test
    public void detailSaveWithoutAFileLeavesItEmpty() {
        FormView edit = HostTestSupport.openForm("wtte_qtlinedetail", OperationStatus.ADDNEW, null);
        edit.invokeOperation("save");
        assertNull(edit.getModel().getValue("attfileid"));
    }

    @Test
    public void billDealShowsItsEntryDeals() {
        // Bill 1201 opened in view mode shows two deal entries, the second pointing at bill entry
        // 1102.
        FormView deal = HostTestSupport.openForm("wtte_qtbilldeal", OperationStatus.VIEW, 1201L);
        List<DynamicObject> rows = deal.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(1102L, rows.get(1).getLong("billentry.id"));
    }
}

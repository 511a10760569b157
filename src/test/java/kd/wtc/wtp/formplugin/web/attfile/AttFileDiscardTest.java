/*
 * Tests discarding a file from the file list. First it checks which selections are refused
 * outright. It then checks three paths: a single-page confirm for files that only carry tips, a
 * multi-row confirm for files with business data, and a plain yes/no confirm. In each case
 * accepting reruns the discard, which the log shows as a success. Two tests open the confirm pages
 * directly, to check how their parameters are built into label text.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * Discarding a file from the list: its checks, and the confirm pages for a file with tips only
 * and with business data, whose OK reruns the discard.
 */
public class AttFileDiscardTest {

    @Before
    public void setUp() {
        // Reseeds so that a discard completed in one test leaves the next test's files untouched.
        AttFileBaseTestSupport.seed();
    }

    /**
     * Selects the given ids, or nothing if none are given, and runs discard. Here the first run
     * never succeeds: it either refuses or opens a confirm. Returns the newest notification, or an
     * empty string if there is none.
     */
    private static String discard(ListView list, Object... ids) {
        list.select(Arrays.asList(ids));
        assertFalse(list.invokeOperation("discard").isSuccess());
        return list.getNotifications().isEmpty() ? "" : list.getNotifications().get(list.getNotifications().size() - 1);
    }

    @Test
    public void discardRefusesNoneManyDiscardedAndNotLatestFiles() {
        ListView list = HostTestSupport.openList("wtp_attfilebase");
        // Refusals covered: nothing selected, two rows, the already discarded 703, and 701, whose
        // person has a later file F004.
        assertEquals("请选择需要作废的数据。", discard(list));
        assertEquals("当前作废仅支持选择一条数据进行操作。", discard(list, 701L, 702L));
        assertEquals("考勤档案“F003”已作废，不能重复作废。", discard(list, 703L));
        assertEquals("人员“张三”存在开始日期更晚的考勤档案“F004”，请先作废该档案。", discard(list, 701L));
        // None of the refusals opens a confirm form.
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void fileWithTipsOnlyOpensTheSinglePageWhoseOkRerunsTheDiscard() {
        ListView list = HostTestSupport.openList("wtp_attfilebase");
        // 704 only carries tips, so the single-page confirm opens. labelap2 joins both sentences,
        // and labelap3 holds the guide.
        discard(list, 704L);
        FormView page = list.getLastChild();
        assertEquals("wtp_discardconfirms", page.getFormShowParameter().getFormId());
        Label first = page.getControl("labelap2");
        assertEquals("作废后，人员“张三”的考勤档案“F004”将不可使用。作废后，人员“张三”的考勤档案“F001”将成为其最新档案，需知晓。",
                first.getText());
        assertEquals("如需继续考勤，请调整考勤档案“F001”的结束日期。", ((Label) page.getControl("labelap3")).getText());
        // OK closes the page and reruns discard for 704 only.
        page.click("btnok");
        assertTrue(page.isClosed());
        assertTrue(Host.drain().contains("[bos_list] operation discard (donothing) success [704]"));
    }

    @Test
    public void fileWithBusinessDataListsItAndOpensItsRows() {
        ListView list = HostTestSupport.openList("wtp_attfilebase");
        // 702 has business data, so the multi-row confirm lists one entry row per business type
        // along with its count.
        discard(list, 702L);
        FormView page = list.getLastChild();
        assertEquals("wtp_discardconfirmm", page.getFormShowParameter().getFormId());
        DynamicObjectCollection rows = page.getModel().getEntryEntity("discardentity");
        assertEquals(2, rows.size());
        assertEquals("perattperiod", rows.get(0).getString("checkbustype"));
        assertEquals(2, rows.get(0).getInt("counts"));
        assertEquals("attrecord", rows.get(1).getString("checkbustype"));
        assertEquals(Boolean.FALSE, page.getVisible("bottomtipsflex"));
        // The count link on row 1, the attrecord row, opens a list of the affected records, which
        // is just 451.
        page.hyperLinkClick("counts", 1);
        assertEquals(Collections.singletonList(451L),
                AttFileBaseTestSupport.ids(((ListView) page.getLastChild()).getRows()));
        // The dropdown shows retract and hides the guide tips.
        page.click("dropdown");
        assertEquals(Boolean.TRUE, page.getVisible("retract"));
        assertEquals(Boolean.FALSE, page.getVisible("guidetipsflex"));
    }

    @Test
    public void fileWithNothingToNoticeAsksPlainlyAndYesDiscards() {
        ListView list = HostTestSupport.openList("wtp_attfilebase");
        // 705 has nothing to report, so a plain confirm is asked. Yes reruns the discard, and the
        // discard key is gone from the page cache afterwards.
        discard(list, 705L);
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(Host.drain().contains("[bos_list] operation discard (donothing) success [705]"));
        assertEquals(null, list.getPageCache().get("discard"));
    }

    @Test
    public void singlePageSplitsRollbackWarningsAndNumbersCoordinationFiles() {
        // With coordinationType 1110, the first warning is appended to the rollback sentence in
        // labelap2 and the next goes to labelap3.
        FormView rollback = AttFileBaseTestSupport.open("wtp_discardconfirms", OperationStatus.ADDNEW, null,
                "{\"coordinationType\": \"1110\", \"warntext\": [\"请知晓。\", \"已有考勤记录\"]}");
        assertEquals("回滚后，人员的考勤档案将恢复到变动前的状态。请知晓。", ((Label) rollback.getControl("labelap2")).getText());
        assertEquals("已有考勤记录", ((Label) rollback.getControl("labelap3")).getText());
        // With 1210, the numbers of the discard_bo files are joined with 、. They come out as
        // F001、F004 even though the ids are passed as 704 then 701.
        FormView coordination = AttFileBaseTestSupport.open("wtp_discardconfirms", OperationStatus.ADDNEW, null,
                "{\"coordinationType\": \"1210\", \"person.name\": \"张三\", \"person.id\": 601, \"discard_bo\": [704, 701]}");
        assertEquals("人员“张三”的任职已作废，其考勤档案“F001、F004”将同步作废。",
                ((Label) coordination.getControl("labelap2")).getText());
    }

    @Test
    public void pageWithBusinessDataNumbersSeveralGuideTips() {
        // The newline entries in warntext act as separators between items. 甲 and 乙 are numbered 1、
        // and 2、, which gives "1、甲\n2、乙\n".
        FormView page = AttFileBaseTestSupport.open("wtp_discardconfirmm", OperationStatus.ADDNEW, null,
                "{\"coordinationType\": \"0\", \"person.name\": \"李四\", \"number\": \"F002\", \"checkDataMap\": {},"
                        + " \"toptipssupple\": [\"另有提示。\"], \"warntext\": [\"甲\", \"\\n\", \"乙\", \"\\n\"]}");
        assertEquals("作废后，人员“李四”的考勤档案“F002”将不可使用，以下业务数据将受影响。另有提示。",
                ((Label) page.getControl("labelap11")).getText());
        assertEquals("1、甲\n2、乙\n", ((Label) page.getControl("guidetips")).getText());
        // With an empty checkDataMap, this panel stays hidden.
        assertEquals(Boolean.FALSE, page.getVisible("flexpanelap2"));
    }
}

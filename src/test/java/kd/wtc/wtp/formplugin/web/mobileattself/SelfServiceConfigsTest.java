/*
 * Checks the self-service combination forms and the common-problem forms on the mobile seed. The
 * statistics combination adds board rows and ranking rows from picked sources, and only one
 * ranking may be the default. The period summary names each row's items and allows at most eight
 * default-display rows. The quota combination shows adjustment only for workspace "A" and empties
 * its rows on switching to "B". A common problem needs an answer with visible text, stored as HTML
 * in answer_tag, and the mobile pages show a given or stored problem, or close when the record is
 * gone.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The self-service combinations (statistics, period summaries, quotas) and
 * the common problems with their mobile page.
 */
public class SelfServiceConfigsTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-mobile.json");
    }

    @Test
    public void statisticsBoardsAddSourcesOfTheirLayoutAndShowOneRanking() {
        FormView view = HostTestSupport.openForm("wtp_perstaconfig", OperationStatus.ADDNEW, null);
        // newentry opens a source lookup, and the picks become rows of entryentity.
        view.click("newentry");
        view.selectF7(Arrays.asList(431L, 432L));
        view.click("ranknewentry");
        view.selectF7(Arrays.asList(433L));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        // A new ranking row starts with rankadjustment 1.
        assertEquals(1, view.getModel().getEntryEntity("rankentryentity").get(0).getInt("rankadjustment"));
        view.click("ranknewentry");
        // The second ranking lookup offers a single row.
        assertEquals(1, ((kd.bos.mvc.list.ListView) view.getLastChild()).getRows().size());
        view.selectF7(Arrays.asList(434L));
        view.setItemValue("rankdisplay", true, 0);
        view.setItemValue("rankdisplay", true, 1);
        // A second default ranking is refused with a notice, and row 1 is set back to false.
        assertEquals("只能选择1个默认显示。", view.getNotifications().get(0));
        assertEquals(Boolean.FALSE, view.getModel().getValue("rankdisplay", 1));
        // The stasource lookup on row 0 comes back as an empty list, not null.
        assertTrue(view.openF7("stasource", 0).isEmpty());
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void periodSummaryShowsItemNamesAndAtMostEightRows() {
        FormView view = HostTestSupport.openForm("wtp_persumconfig", OperationStatus.EDIT, 423L);
        // attitemname joins the names of the row's items with ";".
        assertEquals("出勤时长;月加班时长", view.getModel().getValue("attitemname", 0));
        view.itemClick("advcontoolbarap", "newentry", null);
        view.selectF7(Arrays.asList(402L));
        // Record 423 starts with eight rows, so the picked source becomes row 8.
        assertEquals("迟到次数", view.getModel().getValue("attitemname", 8));
        EntryGrid grid = view.getControl("entryentity");
        grid.cellClick("display", 8);
        // Row 8 would be a ninth default display, so the change is refused and its flag stays
        // false.
        view.setItemValue("display", true, 8);
        assertEquals("默认显示最大只能选择8个。", view.getNotifications().get(0));
        assertFalse(view.getModel().getEntryEntity("entryentity").get(8).getBoolean("display"));
        // Freeing row 0's default leaves room, so the same step on row 8 now succeeds.
        view.setItemValue("display", false, 0);
        grid.cellClick("display", 8);
        view.setItemValue("display", true, 8);
        assertTrue(view.getModel().getEntryEntity("entryentity").get(8).getBoolean("display"));
        // Row 7 is made current before its source lookup, so the pick replaces row 7's source and
        // item names.
        view.getModel().setEntryCurrentRowIndex("entryentity", 7);
        view.openF7("persumsource", 7);
        view.selectF7(Collections.singletonList(410L));
        assertEquals("月加班时长", view.getModel().getValue("attitemname", 7));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void quotaCombinationNamesEachSourcesItems() {
        FormView view = HostTestSupport.openForm("wtp_quotaconfig", OperationStatus.ADDNEW, null);
        // adjustment stays hidden until workspace "A" is chosen.
        assertEquals(Boolean.FALSE, view.getVisible("adjustment"));
        view.setItemValue("workspace", "A", 0);
        assertEquals(Boolean.TRUE, view.getVisible("adjustment"));
        view.invokeOperation("addentry");
        view.selectF7(Arrays.asList(461L, 462L));
        // Row 1, from source 462, joins its two item names with ";".
        assertEquals("年假额度;调休额度", view.getModel().getValue("attitemname", 1));
        // New rows start with adjustment true.
        assertEquals(Boolean.TRUE, view.getModel().getValue("adjustment", 0));
        assertTrue(view.invokeOperation("save").isSuccess());
        view.setItemValue("workspace", "B", 0);
        // Switching to "B" empties the entry.
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());

        FormView stored = HostTestSupport.openForm("wtp_quotaconfig", OperationStatus.EDIT, 471L);
        assertEquals("年假额度", stored.getModel().getValue("attitemname", 0));
    }

    @Test
    public void addingSourcesKeepsTheAdjustmentOfEarlierRows() {
        FormView view = HostTestSupport.openForm("wtp_quotaconfig", OperationStatus.EDIT, 471L);
        view.setItemValue("adjustment", false, 0);
        view.invokeOperation("addentry");
        view.selectF7(Arrays.asList(462L));
        // Adding a source keeps row 0's false, while the new row starts with true.
        assertEquals(Boolean.FALSE, view.getModel().getValue("adjustment", 0));
        assertEquals(Boolean.TRUE, view.getModel().getValue("adjustment", 1));
    }

    @Test
    public void commonProblemNeedsAnAnswer() {
        FormView view = HostTestSupport.openForm("wtp_attcommproblem", OperationStatus.ADDNEW, null);
        view.getModel().setValue("question", "忘记打卡怎么办？");
        // A question alone is not enough, so save is refused.
        assertFalse(view.invokeOperation("save").isSuccess());
        RichTextEditor editor = view.getControl("richtexteditorap");
        // Non-breaking spaces and empty paragraphs still count as no answer; the notice is index 1
        // after the earlier save's.
        editor.setText("<p>\u00a0</p>\n<p></p>");
        assertFalse(view.invokeOperation("submit").isSuccess());
        assertEquals("请填写答案内容。", view.getNotifications().get(1));
        editor.setText("<p>提交补签单。</p>");
        assertTrue(view.invokeOperation("save").isSuccess());
        Object pk = view.getModel().getDataEntity().getPkValue();
        // answer_tag holds the editor's HTML as entered, and reopening the record puts it back
        // into the editor.
        assertEquals("<p>提交补签单。</p>", MemoryStore.load("wtp_attcommproblem", pk).getString("answer_tag"));
        FormView stored = HostTestSupport.openForm("wtp_attcommproblem", OperationStatus.EDIT, pk);
        assertEquals("<p>提交补签单。</p>", stored.<RichTextEditor>getControl("richtexteditorap").getText());
    }

    @Test
    public void mobileProblemPageShowsTheGivenOrStoredProblem() {
        // This mobile page takes its question, answer and time from custom parameters instead of
        // the store.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_attcommproblem_mob");
        param.setCustomParam("question", "如何请假？");
        param.setCustomParam("answer_tag", "<p>提交休假单。</p>");
        param.setCustomParam("modifytime", "2024-05-07 10:00:00");
        FormView view = Host.open(param, null, null);
        assertEquals("2024-05-07 10:00:00", view.<Label>getControl("labeltime").getText());
        assertEquals("如何请假？", view.<Label>getControl("labelquestion").getText());

        // Opened as a mobile bill on 301, the page loads the stored problem and shows the answer
        // as HTML content.
        MobileBillShowParameter bill = new MobileBillShowParameter();
        bill.setFormId("wtp_attcommproblem_mobview");
        bill.setStatus(OperationStatus.VIEW);
        bill.setPkId(301L);
        FormView stored = Host.open(bill, null, null);
        assertEquals("如何补签？", stored.<Label>getControl("labelquestion").getText());
        assertEquals("<p>在补签单中提交。</p>", stored.<kd.bos.form.control.Html>getControl("answerap").getContent());

        // Once 301 is deleted, opening it again closes the page with a notice.
        MemoryStore.delete("wtp_attcommproblem", Collections.singletonList(new kd.bos.orm.query.QFilter("id", "=", 301L)));
        MobileBillShowParameter deleted = new MobileBillShowParameter();
        deleted.setFormId("wtp_attcommproblem_mobview");
        deleted.setPkId(301L);
        FormView gone = Host.open(deleted, null, null);
        assertTrue(gone.isClosed());
        assertEquals("数据已不存在，请刷新。", gone.getNotifications().get(0));
    }
}

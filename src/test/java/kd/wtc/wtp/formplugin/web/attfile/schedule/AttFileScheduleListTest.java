/*
 * Exercises the attendance file's schedule lists opened with file parameters. It checks the
 * filters and order they build, editing and invalidating rows through list operations and confirm
 * answers, and adding a card that then shows in the list. It also covers the guard on the
 * discarded file 1002, the columns the card list logs and opening a linked rule read-only.
 * Notifications pile up on the view across steps, so later checks index past earlier messages.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleListTest {

    /**
     * Parameters for file 1001 opened from wtp_attfilebase; boid and attfileid both point at the
     * same file.
     */
    private static final String FILE_1001 = "{\"boid\": 1001, \"attfileid\": 1001, \"formId\": \"wtp_attfilebase\"}";

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @Test
    public void listsTheFilesRulesNewestFirstAndEditsOneInItsForm() {
        ListView list = AttFileTestData.list("wtp_vpschedule", FILE_1001);
        assertEquals("[attfilevid.type = '1', attfileid = 1001]", list.getFilters().toString());
        // Rows sort by startdate and then modifytime, both descending, which is why 3002 comes
        // first and 3003 last among the three rows.
        assertEquals("startdate desc,modifytime desc", list.getOrderBy());
        assertEquals(3002L, list.getRows().get(0).getLong("id"));
        assertEquals(3003L, list.getRows().get(2).getLong("id"));
        assertEquals(Boolean.FALSE, list.getVisible("tbexport"));

        // editrule works on the current selection, so a row is selected before the operation is
        // invoked.
        list.select(Collections.singletonList(3001L));
        list.invokeOperation("editrule");
        FormView edit = list.getLastChild();
        assertEquals("wtp_vpschedule", edit.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, edit.getFormShowParameter().getStatus());
        assertEquals(3001L, edit.getModel().getDataEntity().getLong("id"));
        edit.getModel().setValue("description", "调整");
        // Saving closes the edit form, and the success message lands on the parent list, not on
        // the closed child.
        edit.invokeOperation("saverule");
        assertTrue(edit.isClosed());
        assertTrue(list.getNotifications().contains("操作成功。"));
    }

    @Test
    public void aListOpenedWithTheFileIdOnlyListsItsRules() {
        // With attfileid alone and no boid, the list is still narrowed to that file's three rules.
        assertEquals(3, AttFileTestData.list("wtp_vpschedule", "{\"attfileid\": 1001}").getRows().size());
    }

    @Test
    public void aCardSavedFromTheFilesCardListShowsInIt() {
        ListView list = AttFileTestData.list("wtp_cardschedule", "{\"boid\": 1001, \"attfileid\": 1001}");
        list.invokeOperation("add");
        FormView card = list.getLastChild();
        card.getModel().setValue("card", "C900");
        card.getModel().setValue("bsed", kd.bos.host.MemoryStore.parseDate("2025-03-01"));
        assertTrue(card.invokeOperation("save").isSuccess());
        // The saved card appears as row 0, so this check relies on the list reloading after its
        // child form saves.
        assertEquals("C900", list.getRows().get(0).getString("card"));
    }

    @Test
    public void invalidRowsAreNotEditedAndInvalidatingAsksFirst() {
        ListView list = AttFileTestData.list("wtp_vpschedule", FILE_1001);
        list.select(Collections.singletonList(3002L));
        // The first invalid call doesn't succeed by itself: it raises a confirm, and only the Yes
        // answer finishes the change, giving the two messages checked next.
        assertFalse(list.invokeOperation("invalid").isSuccess());
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("[数据已失效，业务状态将变更为无效。无效数据将不再使用。是否继续？, 操作成功。]",
                list.getNotifications().toString());

        list.select(Collections.singletonList(3003L));
        assertFalse(list.invokeOperation("editrule").isSuccess());
        assertFalse(list.invokeOperation("invalid").isSuccess());
        // Indices 2 and 3 skip the confirm and success messages from the first half; row 3003 is
        // refused both editing and invalidation.
        assertEquals("[不能编辑失效数据。, 数据已为无效状态。]", list.getNotifications().subList(2, 4).toString());
    }

    @Test
    public void aDiscardedFileCannotGetRulesAndItsRowsLoseTheirWriteOperations() {
        ListView list = AttFileTestData.list("wtp_vpschedule", "{\"boid\": 1002}");
        // For file 1002 the add button is hidden and addrule is refused with the discarded-file
        // message, so neither path can add a rule.
        assertEquals(Boolean.FALSE, list.getVisible("add"));
        assertFalse(list.invokeOperation("addrule").isSuccess());
        assertEquals("考勤档案已废弃，不能操作。", list.getNotifications().get(0));
    }

    @Test
    public void aFilesCardListShowsTheCardsTheirStartAndTheRowOperations() {
        // Draining first throws away earlier host log lines, so the check below sees only what
        // opening this list logged.
        kd.bos.host.Host.drain();
        AttFileTestData.list("wtp_cardschedule", FILE_1001);
        assertTrue(kd.bos.host.Host.drain().contains("[bos_list] list columns: [card, bsed, busistatus, datastatus,"
                + " modifier.name, modifytime, creator.name, createtime, showhisversion]"));
    }

    @Test
    public void theRuleLinkOpensTheRuleReadOnly() {
        ListView list = AttFileTestData.list("wtp_vpschedule", FILE_1001);
        // Clicking the link in row index 1 opens wtp_vaplan in view status, loaded with that row's
        // plan.
        list.hyperLinkClick("vaplan.name", 1);
        FormView rule = list.getLastChild();
        assertEquals("wtp_vaplan", rule.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, rule.getFormShowParameter().getStatus());
        assertEquals("标准休假方案", rule.getModel().getDataEntity().getString("name"));
    }
}

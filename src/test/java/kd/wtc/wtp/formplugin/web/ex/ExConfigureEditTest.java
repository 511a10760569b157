/*
 * Exercises the exception-configuration edit form against the in-memory store. A test opens a new
 * configuration or a seeded one, adds rows through the detail dialog or through per-card
 * sub-pages, and checks what save or submit stores or which message refuses it. Sub-pages are
 * tracked as page ids kept in the form's page cache under keys such as wtp_exshiftset and
 * wtp_exabs. pages() reads that list so a test can reach a page through Host.getView. The store is
 * reseeded before each test, so records 402 and 403 always start from the seed.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExConfigureEditTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-exconfig.json");
    }

    /**
     * Returns the view's newest notification; List.get(-1) throws when there is none, so call it
     * only after an action expected to notify. ExConfigureDetailPluginTest also uses it.
     */
    static String lastMessage(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * Reads the page-id list cached under key, unchecked-cast from the raw List.class. Tests index
     * into it expecting later pages to move up after a delete.
     */
    static List<String> pages(FormView view, String key) {
        return new WTCPageCache(view).get(key, List.class);
    }

    /**
     * Opens a new configuration with date 2024-01-01 and the given attribute; without the date the
     * add operation is refused, as saveRefusesWhatTheChecksFind shows.
     */
    private FormView newConfig(long exAttribute) {
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.ADDNEW, null);
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        view.getModel().setValue("exattribute", exAttribute);
        return view;
    }

    /**
     * Adds one row through the detail dialog. It sets result items only when some are passed,
     * leaving the dialog's own value otherwise. It asserts nothing, so a refused sure just leaves
     * the dialog open.
     */
    private static void addDetail(FormView view, int value, Object... resultItems) {
        view.invokeOperation("add");
        FormView detail = view.getLastChild();
        detail.getModel().setValue("culvalue", value);
        if (resultItems.length > 0) {
            detail.getModel().setValue("attitems", resultItems);
        }
        detail.click("sure");
    }

    @Test
    public void savesACategoryARuleAddedThroughTheDetailDialog() {
        FormView view = newConfig(1010L);
        IDataModel model = view.getModel();
        // Choosing attribute 1010 fills originalitemshowtwo with item 201 and hides periodfilter.
        assertEquals(201L, ((DynamicObject) model.getValue("originalitemshowtwo")).getLong("id"));
        assertEquals(Boolean.FALSE, view.getVisible("periodfilter"));
        addDetail(view, 15);
        DynamicObject row = model.getEntryEntity("entryentity").get(0);
        assertEquals("【迟到时长】>=15分钟", row.getString("aruleshow"));
        assertEquals("【严重迟到时长】按实际时长", row.getString("aresultshow"));

        // The second row with the same filter brings the duplicate message on the configuration
        // form. The row sits at index 1 and is deleted before the save can succeed.
        addDetail(view, 30);
        assertEquals("条件筛选相同的异常项目设置不能重复。", lastMessage(view));
        model.deleteEntryRow("entryentity", 1);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The stored row carries deal method A and original item 201, matching what the form
        // showed.
        DynamicObject stored = MemoryStore.load("wtp_exconfig", model.getDataEntity().getPkValue());
        assertEquals("A", stored.getDynamicObjectCollection("entryentity").get(0).getString("dealmethod"));
        assertEquals(201L, stored.getDynamicObjectCollection("entryentity").get(0).getLong("originalitem.id"));
    }

    @Test
    public void saveRefusesWhatTheChecksFind() {
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.ADDNEW, null);
        view.getModel().setValue("exattribute", 1010L);
        // Add is refused while the effective date is empty; the message names that field.
        assertFalse(view.invokeOperation("add").isSuccess());
        assertEquals("请按要求填写“生效日期”。", lastMessage(view));
        view.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // Result item 205 makes save fail because its configuration starts after the form's date.
        addDetail(view, 15, 205L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("配置“新迟到时长”的最早生效日期晚于“生效日期”，请调整。", lastMessage(view));

        ((kd.bos.ext.hr.ruleengine.controls.TargetCondition) view.getControl("targetconditionap")).setValue(
            "{\"conditionList\":[{\"name\":\"C1\",\"param\":\"adminorg\",\"operators\":\"=\"}],\"conditionExpressList\":[]}");
        // The scope condition just set names a parameter and an operator but no value, so save now
        // fails on the incomplete scope instead.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("适用范围设置不完整，请填写参数、运算符和值。", lastMessage(view));
    }

    @Test
    public void customCategoryBNeedsAPeriodFilterAndARow() {
        // Attribute 301 makes periodfilter and dealtypeshow required, and the periodfilter picker
        // offers one candidate.
        FormView view = newConfig(301L);
        assertEquals(Boolean.TRUE, view.getMustInput("periodfilter"));
        assertEquals(Boolean.TRUE, view.getMustInput("dealtypeshow"));
        assertEquals(1, view.openF7("periodfilter", 0).size());
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("请添加异常项目设置。", lastMessage(view));
        addDetail(view, 60);
        // For this attribute, add opens the no-condition detail form wtp_exconfigdetailnocon.
        assertEquals("wtp_exconfigdetailnocon", view.getLastChild().getFormShowParameter().getFormId());
        assertEquals(Boolean.FALSE, view.getVisible("addlabelap"));
        // With a row present, the refusal now comes from the empty period filter and is read
        // straight from the operation result.
        assertEquals("请填写“期间筛选”。", view.invokeOperation("save").getMessage());
        view.getModel().setValue("periodfilter", 631L);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The saved configuration is flagged iscustom 1 and not flexible-period.
        assertEquals(1, view.getModel().getDataEntity().getInt("iscustom"));
        assertFalse(view.getModel().getDataEntity().getBoolean("isflexibleattperiod"));
    }

    @Test
    public void multiSegmentPagesShiftOnDeleteAndFlattenOnSave() {
        // Record 402 opens with an empty entryentity and two shift-set pages, so its rows live on
        // the pages until save.
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 402L);
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(2, pages(view, "wtp_exshiftset").size());
        // addpunchcardset appends a third page. Card 1020 on it is refused on save as a card
        // already set on another page.
        view.click("addpunchcardset");
        FormView third = Host.getView(pages(view, "wtp_exshiftset").get(2));
        third.getModel().setValue("punchcardshow", 1020L);
        third.invokeOperation("add");
        third.getLastChild().getModel().setValue("culvalue", 5);
        third.getLastChild().click("sure");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("同一打卡项目只能设置一次。", lastMessage(view));
        third.getModel().setValue("punchcardshow", 1030L);

        // Deleting page 1 moves the third page to index 1. The container's flexes are renumbered
        // to dynamicflex0 and dynamicflex1 rather than keeping a gap.
        Host.getView(pages(view, "wtp_exshiftset").get(1)).invokeOperation("deletebtn");
        List<String> left = pages(view, "wtp_exshiftset");
        assertEquals(2, left.size());
        assertEquals(1030L, Host.getView(left.get(1)).getModel().getDataEntity().getLong("punchcardshow.id"));
        assertEquals("[dynamicflex0, dynamicflex1]", ((Container) view.getControl("notmergeflex")).getAdded().toString());
        // Save flattens the pages back into two entry rows. The second row carries card 1030 and
        // start 5 from the third page.
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObjectCollection rows = MemoryStore.load("wtp_exconfig", 402L).getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        assertEquals(1030L, rows.get(1).getLong("punchcard.id"));
        assertEquals(5, rows.get(1).getInt("culvalue"));
    }

    @Test
    public void submitRefreshesAStepPageWithItsRows() {
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 402L);
        // Submit reloads page 1 with deal type B and its two rows.
        assertTrue(view.invokeOperation("submit").isSuccess());
        FormView step = Host.getView(pages(view, "wtp_exshiftset").get(1));
        assertEquals("B", step.getModel().getValue("dealtypeshow"));
        assertEquals(2, step.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    public void aPageMovedUpKeepsTheCardChosenOnItThroughSubmit() {
        // Deleting page 0 moves the former page 1 to index 0. The card chosen on it after the move
        // survives submit and save as row 0's punch card.
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 402L);
        Host.getView(pages(view, "wtp_exshiftset").get(0)).invokeOperation("deletebtn");
        FormView moved = Host.getView(pages(view, "wtp_exshiftset").get(0));
        moved.getModel().setValue("punchcardshow", 1010L);
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObjectCollection rows = MemoryStore.load("wtp_exconfig", 402L).getDynamicObjectCollection("entryentity");
        assertEquals(1010L, rows.get(0).getLong("punchcard.id"));
    }

    @Test
    public void categoryCPagesNeedDistinctCards() {
        // Record 403 gets a third wtp_exabs page prefilled with result item 208.
        FormView view = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 403L);
        view.click("addabsset");
        FormView added = Host.getView(pages(view, "wtp_exabs").get(2));
        assertEquals(208L, added.getModel().getDataEntity().getDynamicObjectCollection("attitems").get(0).getLong("fbasedataid.id"));
        // Save is refused first for the empty card, then for card 1010 already used on another
        // page, and passes with 1030.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("请按要求填写“打卡项目”。", lastMessage(view));
        added.getModel().setValue("punchcardshow", 1010L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("缺勤设置的打卡项目不能重复。", lastMessage(view));
        added.getModel().setValue("punchcardshow", 1030L);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObjectCollection rows = MemoryStore.load("wtp_exconfig", 403L).getDynamicObjectCollection("entryentity");
        assertEquals(3, rows.size());
        // The third stored row gets unit second.
        assertEquals("second", rows.get(2).getString("culunit"));
    }

    @Test
    public void switchingAttributeAndModeResetsTheLayout() {
        // Attribute 1040 starts not flexible-period. Clearing isallpunchcard creates one shift
        // page and shows specflex.
        FormView view = newConfig(1040L);
        assertFalse(view.getModel().getDataEntity().getBoolean("isflexibleattperiod"));
        view.getModel().setValue("isallpunchcard", false);
        assertEquals(1, pages(view, "wtp_exshiftset").size());
        assertEquals(Boolean.TRUE, view.getVisible("specflex"));

        // Switching to attribute 1030 drops the pages, sets originalitemshow to 203 and turns
        // isallpunchcard back on.
        view.getModel().setValue("exattribute", 1030L);
        assertEquals(0, pages(view, "wtp_exshiftset").size());
        assertEquals(203L, view.getModel().getDataEntity().getLong("originalitemshow.id"));
        assertTrue(view.getModel().getDataEntity().getBoolean("isallpunchcard"));
        // Saving then yields a row whose result item is 208.
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(208L, row.getDynamicObjectCollection("attitems").get(0).getLong("fbasedataid.id"));
    }
}

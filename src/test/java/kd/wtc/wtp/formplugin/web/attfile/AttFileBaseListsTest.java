/*
 * Tests the file lists built on the attendance file base: the history list reached from the
 * version list, the version list, the file F7 lookup with its data provider, and a form field's F7
 * quick filter. Each test reseeds the store. It then opens a list either directly through
 * Host.open or through a parent form. It checks the rows, the ordering, the custom parameters
 * copied into the model, and the page cache.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * The file lists: history (as the version list opens it), versions, the file F7 list with its data provider,
 * and the file F7 quick filter of base data fields.
 */
public class AttFileBaseListsTest {

    @Before
    public void setUp() {
        AttFileBaseTestSupport.seed();
    }

    /**
     * Opens the file list as a multi-select lookup. The individual parameters travel as a single
     * JSON string under AttFileF7IndividualParam.
     */
    private static ListView lookup(String params) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtp_attfilebase");
        param.setLookUp(true);
        param.setMultiSelect(true);
        param.setCustomParam("AttFileF7IndividualParam", params);
        return (ListView) Host.open(param, null, null);
    }

    @Test
    public void historyListShowsUsableVersionsByNumberAndLatestDate() {
        // The version list is opened inside the bos_list shell. Running hisauthview opens the
        // history list as the version list's last child.
        ListView versions = (ListView) Host.open(listOf("bos_list", "wtp_attfilebaseversion"), null, null);
        versions.invokeOperation("hisauthview");
        ListView list = (ListView) versions.getLastChild();
        assertEquals("wtp_attfilebasehis", list.getBillFormId());
        assertEquals("number asc,bsed desc,modifytime desc", list.getOrderBy());
        // Of the seeded versions, 7031 is not shown. The remaining rows come in number order, as
        // the order-by above sets.
        assertEquals(Arrays.asList(7011L, 7021L, 7032L), AttFileBaseTestSupport.ids(list.getRows()));
    }

    /**
     * Builds a list parameter whose shell form and bill form are set separately. The lookup helper
     * instead sets only the bill form.
     */
    private static ListShowParameter listOf(String formId, String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(formId);
        param.setBillFormId(billFormId);
        return param;
    }

    @Test
    public void versionListTakesTheNameAndFixesTheVersionColumn() {
        ListShowParameter param = listOf("wtp_rimlesslistfilef7", "wtp_attfilebasef7version");
        // The name custom parameter is copied into the list model. Opening the list also logs that
        // the hisversion column is fixed.
        param.setCustomParam("name", "王五档案");
        ListView list = (ListView) Host.open(param, null, null);
        assertEquals("王五档案", list.getModel().getValue("name"));
        assertTrue(Host.drain().contains("[wtp_rimlesslistfilef7] column fixed hisversion"));
    }

    @Test
    public void fileLookupListsUsableVersionsOfTheTypeAndKeepsTheTickedOnes() {
        // The caption from the JSON parameters becomes the form caption. fileType limits the rows
        // to files of type 1.
        ListView list = lookup("{\"caption\": \"选择考勤档案\", \"fileType\": \"1\"}");
        assertEquals("选择考勤档案", list.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList(7011L, 7021L, 7032L), AttFileBaseTestSupport.ids(list.getRows()));
        list.select(Arrays.asList(7011L, 7032L));
        // The selected-items panel follows the ticked rows. An item's text is the file name with
        // its number in full-width parentheses. Removing an item by its string id also unticks
        // that row in the list.
        F7SelectedList selected = list.getControl("selectedlistap");
        assertEquals(2, selected.getItems().size());
        assertEquals("王五档案（F003）", selected.getItems().get(1).getText());
        selected.remove("7011");
        assertEquals(Collections.singletonList((Object) 7032L),
                Arrays.asList(list.getSelectedRows().getPrimaryKeyValues()));
        // The description link on row 1 (7021) opens that file's versions as a child list. That
        // list takes the file name, is ordered by bsed descending, and holds only 7021.
        list.hyperLinkClick("description", 1);
        ListView versions = (ListView) list.getLastChild();
        assertEquals("李四档案", versions.getModel().getValue("name"));
        assertEquals("bsed desc", versions.getOrderBy());
        assertEquals(Collections.singletonList(7021L), AttFileBaseTestSupport.ids(versions.getRows()));
    }

    @Test
    public void providerMarksFilesWithSeveralVersionsAndCountsFromTheCache() {
        // Both 7011 and 7021 are given the stored description x. Then 7011 is copied under id
        // 7012, so that one file has two versions.
        for (long id : new long[]{7011L, 7021L}) {
            DynamicObject version = MemoryStore.load("wtp_attfilebase", id);
            version.set("description", "x");
            MemoryStore.save(version);
        }
        DynamicObject second = MemoryStore.load("wtp_attfilebase", 7011L);
        second.set("id", 7012L);
        MemoryStore.save(second);
        ListView list = lookup("{}");
        assertEquals(Arrays.asList(7011L, 7021L, 7032L, 7012L), AttFileBaseTestSupport.ids(list.getRows()));
        // The provider overwrites description whatever is stored. The row whose file has several
        // versions shows the view text, and a single-version row shows an empty string.
        assertEquals("查看", list.getRows().get(0).getString("description"));
        assertEquals("", list.getRows().get(1).getString("description"));
        assertTrue(list.getPageCache().get("cacheId") != null);
        // The cached row count is 4, matching the four rows. Quotes are stripped because the
        // cached value may be stored JSON-quoted.
        assertEquals("4", list.getPageCache().get("rowNum").replace("\"", ""));
    }

    @Test
    public void quickFilterNarrowsAFieldLookupToNormalUsableVersionsOfTheType() {
        // The F7 needs an org on the form before it lists anything.
        FormView form = AttFileBaseTestSupport.open("wtp_attperiodsyn", OperationStatus.ADDNEW, null, "{}");
        form.getModel().setValue("org", 100000L);
        // The attfilevid lookup returns 7011 and 7032 but not 7021. Passing filetype 2 as a filter
        // leaves no rows at all.
        assertEquals(Arrays.asList(7011L, 7032L), AttFileBaseTestSupport.ids(form.openF7("attfilevid", 0)));
        assertTrue(form.openF7("attfilevid", 0, Collections.singletonMap("filetype", "2")).isEmpty());
        // Opening the lookup sets no other field of the form.
        assertNull(form.getModel().getValue("description"));
    }
}

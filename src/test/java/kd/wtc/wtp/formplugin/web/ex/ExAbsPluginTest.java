/*
 * Tests the wtp_exabs child pages of configuration 403. The page helper finds the view at a given
 * index among the pages that ExConfigureEditTest.pages lists. Each page loads its saved row and
 * narrows its own lookups. Deleting a page moves later pages up and renumbers their absflex slots,
 * and a parent opened in VIEW locks its pages.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExAbsPluginTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-exconfig.json");
    }

    /**
     * Looked up again on each call, so after a delete the same index can return a different page.
     */
    private static FormView page(FormView parent, int index) {
        return Host.getView(ExConfigureEditTest.pages(parent, "wtp_exabs").get(index));
    }

    @Test
    public void absencePagesLoadTheirRowsAndNarrowTheLookups() {
        FormView parent = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 403L);
        FormView first = page(parent, 0);
        // The first page has no delete button; the second one has.
        assertEquals(Boolean.FALSE, first.getVisible("deletebtn"));
        assertEquals(1010L, first.getModel().getDataEntity().getLong("punchcardshow.id"));
        FormView second = page(parent, 1);
        assertEquals(Boolean.TRUE, second.getVisible("deletebtn"));
        assertEquals(203L, second.getModel().getDataEntity().getLong("originalitem.id"));

        // The punch card lookup of the second page offers only card 1030.
        List<DynamicObject> cards = second.openF7("punchcardshow", 0);
        assertEquals(1, cards.size());
        assertEquals(1030L, cards.get(0).getLong("id"));
        List<DynamicObject> items = second.openF7("attitems", 0);
        assertEquals("[201, 202, 203, 204, 208]", items.stream().map(o -> o.getLong("id")).collect(
            java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void deletingAPageMovesTheNextOnesUp() {
        FormView parent = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 403L);
        // addabsset adds a third page, at index 2; deleting page 1 then leaves two pages, with the
        // added page's values now at index 1.
        parent.click("addabsset");
        page(parent, 2).getModel().setValue("punchcardshow", 1030L);
        page(parent, 1).invokeOperation("deletebtn");
        assertEquals(2, ExConfigureEditTest.pages(parent, "wtp_exabs").size());
        assertEquals(1030L, page(parent, 1).getModel().getDataEntity().getLong("punchcardshow.id"));
        assertEquals(208L, page(parent, 1).getModel().getDataEntity().getDynamicObjectCollection("attitems").get(0)
            .getLong("fbasedataid.id"));
        // The container slots are renumbered from 0 after the delete.
        assertEquals("[absdynamicflex0, absdynamicflex1]", ((Container) parent.getControl("absflex")).getAdded().toString());
    }

    @Test
    public void lockedParentLocksItsPages() {
        // With the parent in VIEW, the page's delete button is hidden and punchcardshow is
        // disabled, and the parent hides addabsset.
        FormView parent = HostTestSupport.openForm("wtp_exconfig", OperationStatus.VIEW, 403L);
        FormView second = page(parent, 1);
        assertEquals(Boolean.FALSE, second.getVisible("deletebtn"));
        assertEquals(Boolean.FALSE, second.getEnable("punchcardshow"));
        assertEquals(Boolean.FALSE, parent.getVisible("addabsset"));
    }
}

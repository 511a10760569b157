/*
 * Checks the file's records tab and the timeline pages it embeds. The tab shows a version list and
 * a statistics form whose last child is the timeline list, and clicks switch between the list
 * panel and the timeline panel. Statistics pages are also opened on their own under a blank page,
 * with parameters naming the list page, the hint template and the current file. These tests check
 * the counts, the valid-only checkbox and what the page passes to its timeline list.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F2;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.openList;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.openUnderPage;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** The file's records tab, its timeline statistics and the timeline lists. */
public class TimeLineTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    /**
     * Parameters for a statistics page over a schedule list. timelinezhcn is a two-argument
     * format, so the hint reads as two counts such as 3/2, and hide names the checkbox the page
     * hides.
     */
    private static Map<String, Object> cardStatistics(String hide) {
        return params("listPage", "wtp_cardschedule", "timelinepage", "wtp_cardschedule", "hideDelptips", hide,
                "timelinezhcn", "%1$s/%2$s", "currentObjectPKId", String.valueOf(F1));
    }

    @Test
    public void tabOpensTheFilesVersionsAndTimelineAndSwitchesBetweenThem() {
        FormView tab = open("wtp_attfilebasetab", params("currentObjectPKId", String.valueOf(F1)));
        assertEquals("档案信息", ((Label) tab.getControl("titletemp")).getText());
        ListView versions = (ListView) shown(tab, "wtp_attfilebaseversion");
        // The file has three versions, and the card view is hidden on this list.
        assertEquals(3, versions.getRows().size());
        assertEquals(Boolean.FALSE, versions.getVisible("cardview"));
        FormView statistics = shown(tab, "wtp_timelinestatistics");
        // The hint reports three changes with one valid record.
        assertEquals("总共经历了3次考勤管理信息变动。其中，有效记录有1条", statistics.getModel().getValue("showinfo1"));
        ListView timeline = (ListView) statistics.getLastChild();
        // The timeline holds one row, whose sequence number is 1.
        assertEquals(1, timeline.getRows().get(timeline.getRows().size() - 1).getLong("fseq"));
        assertEquals(1, timeline.getRows().size());
        // The timeline panel starts hidden. Clicking the timeline view shows it and hides the list
        // panel, and clicking the list view shows the list panel again.
        assertEquals(Boolean.FALSE, tab.getVisible("timeflexpanelap"));
        tab.click("tiemlineview");
        assertEquals(Boolean.TRUE, tab.getVisible("timeflexpanelap"));
        assertEquals(Boolean.FALSE, tab.getVisible("listflexpanelap"));
        tab.click("listview");
        assertEquals(Boolean.TRUE, tab.getVisible("listflexpanelap"));
    }

    @Test
    public void timeHistoryPageCountsItsSlicesAndUncheckingShowsAll() {
        FormView statistics = openUnderPage("wtp_timelinestatistics", cardStatistics("showvalid"));
        assertEquals("3/2", statistics.getModel().getValue("showinfo1"));
        // The valid-only checkbox starts ticked, the timeline's grid view is hidden, and the
        // showvalid control named by hideDelptips is hidden.
        assertEquals(Boolean.TRUE, statistics.getModel().getValue("showvalid2"));
        ListView timeline = (ListView) statistics.getLastChild();
        assertEquals(Boolean.FALSE, timeline.getVisible("gridview"));
        assertEquals(Boolean.FALSE, statistics.getVisible("showvalid"));
        // The ticked box reaches the timeline list as the string true in its showvalid parameter.
        assertEquals("true", timeline.getFormShowParameter().getCustomParam("showvalid"));

        // Unticking reopens the timeline child without the showvalid parameter, so all slices
        // show.
        statistics.getModel().setValue("showvalid2", false);
        assertNull(statistics.getLastChild().getFormShowParameter().getCustomParam("showvalid"));
    }

    @Test
    public void eventPageCountsByBusinessStatus() {
        // Seeds three event rows for the file with business statuses 1, 0 and -1. The hint counts
        // them as 2/1, and the timeline filters to status 1.
        kd.bos.host.MemoryStore.seed(com.alibaba.fastjson.JSON.parseObject("{\"wtp_exschedule\": ["
                + "{\"attfileid\": " + F1 + ", \"busistatus\": \"1\"}, {\"attfileid\": " + F1 + ", \"busistatus\": \"0\"},"
                + "{\"attfileid\": " + F1 + ", \"busistatus\": \"-1\"}]}"));
        // Here hideDelptips names the other checkbox, so showvalid stays visible and ticked.
        Map<String, Object> params = cardStatistics("showvalid2");
        params.put("listPage", "wtp_exschedule");
        FormView statistics = openUnderPage("wtp_timelinestatistics", params);
        assertEquals("2/1", statistics.getModel().getValue("showinfo1"));
        ListView timeline = (ListView) statistics.getLastChild();
        assertTrue(timeline.getFilters().toString().contains("busistatus in ('1')"));
        assertEquals(Boolean.TRUE, statistics.getModel().getValue("showvalid"));
    }

    @Test
    public void versionListNarrowsToTheFileAndHidesModifyWhenDiscarded() {
        // When the list is narrowed to the discarded file, the modify control is hidden.
        ListView list = openList("wtp_attfilebaseversion", params("attfileid", F2), false);
        // the file's current row is not one of its versions
        assertEquals(0, list.getRows().size());
        assertEquals(Boolean.FALSE, list.getVisible("modify"));
        // Without attfileid, the modify visibility is never set, and the list still shows no rows.
        ListView all = openList("wtp_attfilebaseversion", params(), false);
        assertNull(all.getVisible("modify"));
        assertEquals(0, all.getRows().size());
    }
}

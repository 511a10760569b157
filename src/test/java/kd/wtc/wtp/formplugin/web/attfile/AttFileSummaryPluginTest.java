/*
 * Opens the file header summary form under a page without plug-ins, passing the job relation and
 * file id as custom variables. It then checks the fields, labels and visibilities that the plug-in
 * fills from the seeded store. Clicking the leaders label shows a leader-list form on the parent
 * page, with all leader groups passed as JSON. A separate test opens that leader-list form
 * directly and checks which controls it adds, as read from the host's drained log.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F1;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F2;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.F4;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.REL;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.openUnderPage;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class AttFileSummaryPluginTest {

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
    }

    /**
     * Nests the relation and file id under customvariables, the key the header plug-in reads.
     * Opening under a page lets a form shown by a later click be found on that page.
     */
    private static FormView summary(long file) {
        return openUnderPage("wtp_attfileheader", params("customvariables", params("empposorgrel", REL, "attfileid", file)));
    }

    /**
     * Reads a label's text. These labels are set as control text, not as model values.
     */
    private static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    @Test
    public void fillsThePersonJobFileAndOneSuperiorThenShowsAllLeaders() {
        FormView view = summary(F1);
        assertEquals("张三", view.getModel().getValue("personname"));
        assertEquals("示例公司", view.getModel().getValue("company"));
        assertEquals("全部员工", view.getModel().getValue("managingscope"));
        // Company years appear as label text, while the work-years label is hidden for this file.
        assertEquals("司龄3.3年", text(view, "companyyears"));
        assertEquals(Boolean.FALSE, view.getVisible("workyears"));
        // For this file only the normal-attendance tag label is filled; the stopped-attendance
        // label is hidden.
        assertEquals("正常考勤", text(view, "atttagstatusv"));
        assertEquals(Boolean.FALSE, view.getVisible("atttagstatuss"));
        assertEquals(Boolean.FALSE, view.getVisible("workplace"));
        // Only the first superior slot is filled, and the visibility of the more-panel is never
        // set.
        assertEquals("李经理", view.getModel().getValue("supername1"));
        assertNull(view.getModel().getValue("supername2"));
        assertEquals("王总", view.getModel().getValue("depname1"));
        assertNull(view.getVisible("moreap"));

        // The click shows the leader list on the summary's parent, so the test looks it up there
        // and not on the summary view.
        view.click("labelap4");
        FormView leaders = ((FormView) view.getParentView()).getLastChild();
        assertEquals("更多信息", leaders.getFormShowParameter().getCaption());
        // allInfo carries the groups as a JSON array. The first group holds two direct superiors,
        // and the second is the department heads group.
        JSONArray groups = JSON.parseArray(leaders.getFormShowParameter().getCustomParam("allInfo"));
        assertEquals("直接上级", groups.getJSONObject(0).getString("titleInfo"));
        assertEquals(2, groups.getJSONObject(0).getJSONArray("detailInfo").size());
        assertEquals("部门负责人", groups.getJSONObject(1).getString("titleInfo"));
    }

    @Test
    public void stoppedFileShowsTheStopLabelAndDiscardedFileNeither() {
        // A stopped file shows the stop label and hides the normal one. A discarded file hides
        // both and never sets the visibility of the discard control.
        FormView stopped = summary(F4);
        assertEquals("停止考勤", text(stopped, "atttagstatuss"));
        assertEquals(Boolean.FALSE, stopped.getVisible("atttagstatusv"));
        FormView discarded = summary(F2);
        assertEquals(Boolean.FALSE, discarded.getVisible("atttagstatusv"));
        assertEquals(Boolean.FALSE, discarded.getVisible("atttagstatuss"));
        assertNull(discarded.getVisible("usablestatus_discard"));
    }

    @Test
    public void withoutJobOnlyTheMessageAreaIsHidden() {
        Host.drain();
        // A relation id of 0 means there is no job: only the message area is hidden, and no person
        // name is loaded. The form is opened without a parent page.
        FormView view = open("wtp_attfileheader", params("customvariables", params("empposorgrel", 0, "attfileid", F1)));
        assertEquals(Boolean.FALSE, view.getVisible("messageap"));
        assertNull(view.getModel().getValue("personname"));
    }

    @Test
    public void leaderPanelDrawsTitlesOnlyForSeveralGroupsAndAtMostTenPeople() {
        // Builds twelve people, P0 to P11, in one group so the cap of ten can be seen: P9 is drawn
        // and P10 is not.
        StringBuilder people = new StringBuilder("[");
        for (int i = 0; i < 12; i++) {
            people.append(i == 0 ? "" : ",").append("{\"name\":\"P").append(i).append("\"}");
        }
        String one = "{\"titleInfo\":\"直接上级\",\"detailInfo\":" + people + "]}";
        Host.drain();
        open("wtp_leaderlist", params("allInfo", "[" + one + "]"));
        String added = controlsAdded();
        // With a single group, no title control is drawn.
        assertTrue(!added.contains("titlename") && added.contains("P9") && !added.contains("P10"));
        open("wtp_leaderlist", params("allInfo", "[" + one + "," + one + "]"));
        // With two groups, each title is drawn with a trailing colon.
        assertTrue(controlsAdded().contains("直接上级:"));
        open("wtp_leaderlist", params("allInfo", ""));
        // An empty allInfo adds no controls at all.
        assertEquals("", controlsAdded());
    }

    /**
     * Joins only the host log lines that report added controls. Because it drains the log, each
     * call sees only the lines written since the previous drain.
     */
    private static String controlsAdded() {
        StringBuilder sb = new StringBuilder();
        List<String> lines = Host.drain();
        for (String line : lines) {
            if (line.contains("controls added")) {
                sb.append(line);
            }
        }
        return sb.toString();
    }
}

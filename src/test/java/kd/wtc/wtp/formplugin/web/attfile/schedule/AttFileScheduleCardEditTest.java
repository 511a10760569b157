/*
 * Opens the schedule card form for a file id and a related schedule page, then reads the cards the
 * plug-in adds into the main flex panel. Each added control is a map whose items list holds the
 * rule name first and the date range second, and card joins the two for comparison.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.container.Container;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestData;

public class AttFileScheduleCardEditTest {

    @Before
    public void setUp() {
        AttFileTestData.seed();
    }

    @SuppressWarnings("unchecked")
    private static String card(FormView view, int i) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((Container) view.getControl("mainflexap"))
                .getAddedControls().get(i).get("items");
        return items.get(0).get("name") + " " + items.get(1).get("name");
    }

    @Test
    public void showsOneCardPerEffectiveRuleNewestFirst() {
        // The title is taken from the name parameter, and the data panel is shown because the file
        // has rules on this page.
        FormView view = AttFileTestData.open("wtp_attfileschedulecard", OperationStatus.ADDNEW, null,
                "{\"name\": \"休假方案\", \"boid\": 1001, \"currentRelatePage\": \"wtp_vpschedule\"}");
        assertEquals("休假方案", view.getModel().getValue("title"));
        assertEquals(Boolean.TRUE, view.getVisible("dataflexap"));
        assertEquals(2, ((Container) view.getControl("mainflexap")).getAddedControls().size());
        // Newest first: the open-ended rule from July comes before the rule that ended in June,
        // and an open end shows as 2999-12-31.
        assertEquals("弹性休假方案 2024-07-01~2999-12-31", card(view, 0));
        assertEquals("标准休假方案 2024-01-01~2024-06-30", card(view, 1));
    }

    @Test
    public void modeCardsShowTheComboNameAndEmptyFileShowsTheEmptyPanel() {
        FormView mode = AttFileTestData.open("wtp_attfileschedulecard", OperationStatus.ADDNEW, null,
                "{\"name\": \"考勤模式\", \"boid\": 1001, \"currentRelatePage\": \"wtp_modeschedule\"}");
        // On the mode page each card shows the combo item's display name, again newest first.
        assertEquals("免打卡 2025-01-01~2999-12-31", card(mode, 0));
        assertEquals("打卡考勤 2024-01-01~2024-12-31", card(mode, 1));

        // File 1003 has no rules on this page, so the empty panel shows, the data panel hides, and
        // no cards are added.
        FormView empty = AttFileTestData.open("wtp_attfileschedulecard", OperationStatus.ADDNEW, null,
                "{\"name\": \"休假方案\", \"boid\": 1003, \"currentRelatePage\": \"wtp_vpschedule\"}");
        assertEquals(Boolean.TRUE, empty.getVisible("nondataflexap"));
        assertEquals(Boolean.FALSE, empty.getVisible("dataflexap"));
        assertTrue(((Container) empty.getControl("mainflexap")).getAddedControls().isEmpty());
    }
}

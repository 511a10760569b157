/*
 * Drives the custom control on the revise page through customEvent calls and reads either the host
 * log or the forms the page shows. setUp drains the log after opening the page, so each test sees
 * only the lines its own events produce.
 */
package kd.wtc.wtp.formplugin.web.attfile.revise;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.open;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.web.attfile.AttFileTestSupport;

public class ReviseFormPluginTest {

    private FormView view;

    @Before
    public void setUp() {
        AttFileTestSupport.seed();
        view = open("hbp_revisepage", params());
        Host.drain();
    }

    @Test
    public void showsTheVersionsReviseRecordAndClearsItWithoutAFile() {
        // With a boid and a version pkId, the plug-in pushes that version's revise record to the
        // control as hisModel JSON, with field, before and after values.
        view.customEvent("customcontrolap", "afterShowSlideBill",
                "{\"params\":{\"boid\":\"1000000000001\",\"entity\":\"wtp_attfilebase\",\"pkId\":\"1000000000012\"}}");
        assertTrue(Host.drain().contains("[hbp_revisepage] invoke customcontrolap.setEntryProperty[data, {\"hisModel\": [{\"field\": \"考勤标签\", \"before\": \"停止考勤\", \"after\": \"正常考勤\"}]}]"));
        // Without boid and pkId, the control's data is set to empty.
        view.customEvent("customcontrolap", "afterShowSlideBill", "{\"params\":{\"entity\":\"wtp_attfilebase\"}}");
        assertTrue(Host.drain().contains("[hbp_revisepage] invoke customcontrolap.setEntryProperty[data, ]"));
    }

    @Test
    public void opensTheLogOrTheVersionOnlyWithAnEntity() {
        // showLogDetail without an entity shows nothing. With an entity, it shows a form that
        // carries logId as the long 77.
        view.customEvent("customcontrolap", "showLogDetail", "{\"logId\":\"77\"}");
        assertTrue(view.getShownForms().isEmpty());
        view.customEvent("customcontrolap", "showLogDetail", "{\"logId\":\"77\",\"entity\":\"wtp_attfilebase\"}");
        assertEquals(77L, (long) view.getShownForms().get(0).getCustomParam("logId"));
        // showDetailVersion opens the version whose primary key is the given logId, as the second
        // shown form.
        view.customEvent("customcontrolap", "showDetailVersion", "{\"logId\":\"1000000000012\",\"entity\":\"wtp_attfilebase\"}");
        assertEquals(1000000000012L, view.getShownForms().get(1).getPkId());
    }
}

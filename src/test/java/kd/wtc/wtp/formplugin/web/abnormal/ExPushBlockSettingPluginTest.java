/*
 * Checks that the wtp_expushblock edit form ties three things to the openblock flag: the threshold
 * panel, whether the template is required, and which templates the lookup offers. It uses the
 * abnormal-push seed data.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExPushBlockSettingPluginTest {

    @Test
    public void thresholdPanelAndTemplateFollowOpenBlock() {
        HostTestSupport.seedFile("seed-ex.json");
        FormView view = HostTestSupport.openForm("wtp_expushblock", OperationStatus.EDIT, null);
        // The panel starts hidden. Setting openblock to true must both show the panel and make
        // noticetpl required.
        assertEquals(Boolean.FALSE, view.getVisible("flexpanelap22"));
        view.getModel().setValue("openblock", true);
        assertEquals(Boolean.TRUE, view.getVisible("flexpanelap22"));
        assertEquals(Boolean.TRUE, view.getMustInput("noticetpl"));
        // The row-0 lookup returns exactly one seeded template, and its msgentity must be
        // wtte_epblockrecord.
        List<DynamicObject> templates = view.openF7("noticetpl", 0);
        assertEquals(1, templates.size());
        assertEquals("wtte_epblockrecord", templates.get(0).getString("msgentity"));
    }
}

/*
 * Tests a wtp_exshiftset child page of configuration 402: its stepped rows in entryentity, the
 * detail dialog that edits one step, and how the rows react to item and deal-type changes. It also
 * checks that overlapping step ranges fail the parent's save, and that the page cannot add a step
 * while its parent has no effective date. Messages are read through
 * ExConfigureEditTest.lastMessage from whichever view raised them.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExConfigPluginTest {

    private FormView parent;
    private FormView page;

    /** The second punch card page of a saved multi-segment configuration: two stepped rows. */
    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-exconfig.json");
        parent = HostTestSupport.openForm("wtp_exconfig", OperationStatus.EDIT, 402L);
        page = Host.getView(ExConfigureEditTest.pages(parent, "wtp_exshiftset").get(1));
    }

    @Test
    public void pageEditsItsStepsInTheDetailDialog() {
        assertEquals("B", page.getModel().getValue("dealtypeshow"));
        assertEquals(2, page.getModel().getEntryRowCount("entryentity"));
        // The punch card lookup on this page offers only card 1030.
        List<DynamicObject> cards = page.openF7("punchcardshow", 0);
        assertEquals(1, cards.size());
        assertEquals(1030L, cards.get(0).getLong("id"));

        page.getModel().setEntryCurrentRowIndex("entryentity", 1);
        // modifyentry opens the detail dialog on the current row, set to 1 just above.
        page.invokeOperation("modifyentry");
        FormView detail = page.getLastChild();
        assertEquals(60, detail.getModel().getDataEntity().getInt("minuteappointvalue"));
        detail.getModel().setValue("minuteappointvalue", 45);
        // "sure" writes the new 45-minute value back into row 1's result text.
        detail.click("sure");
        assertEquals("【严重迟到时长】按指定值45分钟", page.getModel().getEntryEntity("entryentity").get(1).getString("bresultshow"));

        // Changing the second original item rebuilds the rule text of row 0.
        page.getModel().setValue("originalitemshowtwo", 202L);
        assertEquals("0分钟<=【缺卡次数】<30分钟", page.getModel().getEntryEntity("entryentity").get(0).getString("bruleshow"));
        // Deal type "A" clears the step rows.
        page.getModel().setValue("dealtypeshow", "A");
        assertEquals(0, page.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    public void overlappingStepsAreRefusedOnSave() {
        // Setting row 1's culvalue to 20 makes its range overlap row 0's, which the previous test
        // shows as 0 to under 30 minutes. The parent's save refuses the overlap, so the message is
        // read from the parent.
        page.getModel().setValue("culvalue", 20, 1);
        assertFalse(parent.invokeOperation("save").isSuccess());
        assertEquals("分段的取值范围不能重叠。", ExConfigureEditTest.lastMessage(parent));
    }

    @Test
    public void pageWithoutAnEffectiveDateOnItsParentAddsNothing() {
        // The page reads bsed from its parent: with it cleared, add is refused, and the message
        // comes from the page itself.
        parent.getModel().setValue("bsed", null);
        assertFalse(page.invokeOperation("add").isSuccess());
        assertEquals("请按要求填写“生效日期”。", ExConfigureEditTest.lastMessage(page));
    }
}

/*
 * Drives the exception-configuration detail dialog through the in-memory host. setUp seeds the
 * store and opens a new configuration in ADDNEW with date 2024-01-01, attribute 1010 and deal type
 * B. It then runs add, so the dialog becomes the parent's last child, and gives the dialog a start
 * value of 30 and operator "<". Each test edits the dialog's model and clicks sure. It then checks
 * either the refusal message, with no row reaching the parent's entryentity, or the row the dialog
 * writes back. All three fields are rebuilt before every test, so tests share no form state.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExConfigureDetailPluginTest {

    private FormView parent;
    private FormView detail;
    private IDataModel model;

    /** A stepped (deal type B) detail dialog opened from a new category A configuration. */
    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-exconfig.json");
        parent = HostTestSupport.openForm("wtp_exconfig", OperationStatus.ADDNEW, null);
        parent.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        parent.getModel().setValue("exattribute", 1010L);
        parent.getModel().setValue("dealtypeshow", "B");
        // Drains the host output of the parent's setup before the dialog opens, so the drain in
        // the first test holds the dialog's own tip lines.
        Host.drain();
        parent.invokeOperation("add");
        detail = parent.getLastChild();
        model = detail.getModel();
        model.setValue("culvalue", 30);
        model.setValue("bre", "<");
    }

    /**
     * Clicks sure and asserts the parent still has zero entry rows, which is how a refusal is
     * recognised here. It then returns the dialog's newest notification for the caller to compare.
     */
    private String sureRefused() {
        detail.click("sure");
        assertEquals(0, parent.getModel().getEntryRowCount("entryentity"));
        return ExConfigureEditTest.lastMessage(detail);
    }

    @Test
    public void steppedRowWithAnAppointedValueReturnsToTheParent() {
        List<String> lines = Host.drain();
        assertTrue(lines.contains("[wtp_exconfiguredetail] tips maxvaluelabel = text: 不填结束值时不设上限。"));
        assertTrue(lines.contains("[wtp_exconfiguredetail] tips attitemslabel = text: 结果项目：异常时长计入的考勤项目。"));
        assertEquals(Boolean.FALSE, detail.getVisible("appointunit"));
        // A zero end is refused first. An end of 10 against the 30-minute start is refused as not
        // larger, and the model keeps 10 rather than clearing it.
        model.setValue("maxvalue", 0);
        assertEquals("结束值不能为0。", sureRefused());
        model.setValue("maxvalue", 10);
        assertEquals("开始值须小于结束值。", sureRefused());
        assertEquals(10, model.getDataEntity().getInt("maxvalue"));
        // An end of 2 with unit hour exceeds the 30-minute start, so the range check passes from
        // here on, as the rule text 30分钟<=…<2小时 confirms.
        model.setValue("maxvalue", 2);
        model.setValue("maxunit", "hour");
        // Deal method B with an hour appointed unit shows the hour field and hides the rounding
        // rule.
        model.setValue("dealmethod", "B");
        model.setValue("appointunit", "hour");
        assertEquals(Boolean.TRUE, detail.getVisible("hourappointvalue"));
        assertEquals(Boolean.FALSE, detail.getVisible("roundrule"));
        // 25 is outside the 1 to 24 hour range, so sure is refused; 2 is then accepted.
        model.setValue("hourappointvalue", 25);
        assertEquals("指定值须在1至24小时之间。", sureRefused());
        model.setValue("hourappointvalue", 2);
        detail.click("sure");

        DynamicObject row = parent.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("30分钟<=【迟到时长】<2小时", row.getString("bruleshow"));
        assertEquals("【严重迟到时长】按指定值2小时", row.getString("bresultshow"));
        // compareTo ignores BigDecimal scale, so a stored 2.00 still matches 2.
        assertEquals(0, new java.math.BigDecimal(2).compareTo(row.getBigDecimal("appointvalue")));
    }

    @Test
    public void missingFieldsAndAZeroStartAreMarked() {
        // Both faults are present at once, but only the empty result items are reported. Once item
        // 204 is filled, the zero start is reported against culvalue.
        model.setValue("attitems", null);
        model.setValue("culvalue", 0);
        assertEquals("attitems Error: 请填写此项。", sureRefused());
        model.setValue("attitems", new Object[]{204L});
        assertEquals("culvalue Error: 运算符为“大于等于”时，开始值不能为0。", sureRefused());
    }

    @Test
    public void aStepWithoutMaximumIsOpenEndedAndShownEmptyAgain() {
        // With no end given, sure accepts the row and stores maxvalue as 86401 with unit minute,
        // and the rule text keeps only the >= side.
        detail.click("sure");
        DynamicObject row = parent.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(86401, row.getInt("maxvalue"));
        assertEquals("【迟到时长】>=30分钟", row.getString("bruleshow"));
        assertEquals("minute", row.getString("maxunit"));

        // Reopening the stored row with see shows the 86401 end as empty again and offers close
        // instead of sure.
        parent.getModel().setEntryCurrentRowIndex("entryentity", 0);
        parent.invokeOperation("see");
        FormView seen = parent.getLastChild();
        assertNull(seen.getModel().getValue("maxvalue"));
        assertEquals(Boolean.TRUE, seen.getVisible("close"));
        assertEquals(Boolean.FALSE, seen.getVisible("sure"));
    }
}

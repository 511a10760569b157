/*
 * Tests saving the qualification form: the checks on condition rows, on the typed logic expression
 * and on items that start after the effective date. It also covers the paired switches with the
 * fields they make required, and how a stored record reopens and a new-version page starts. The
 * static save helper is shared with QTQualificationCusEditTest. Save completes in two steps: the
 * save operation first sends a getData request to the expression control, and the record is
 * written only after the reply arrives as a custom event.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_DAY;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.OT_NEW;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTQualificationEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        QuotaTestData.seed();
        view = HostTestSupport.openForm("wtp_qtqualification", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("bsed", date("2024-01-01"));
    }

    /**
     * Writes a row straight into condsubentryentity; a null value leaves condvalue empty.
     */
    private void addRow(Object item, String rel, String value) {
        int row = model.createNewEntryRow("condsubentryentity");
        model.setValue("condattitem", item, row);
        model.setValue("condrel", rel, row);
        model.setValue("condvalue", value == null ? null : new BigDecimal(value), row);
    }

    /** Saves as a person does: the first save asks the control for its expression, which it sends back. */
    static boolean save(FormView view, String control, String expression, String type) {
        int stored = MemoryStore.query("wtp_qtqualification", null, null).size();
        view.invokeOperation("save");
        Map<?, ?> sent = (Map<?, ?>) ((CustomControl) view.getControl(control)).getSent()
                .get(((CustomControl) view.getControl(control)).getSent().size() - 1);
        assertEquals("getData", sent.get("event"));
        view.customEvent(control, "getData",
                "{\"data\":\"" + expression + "\",\"conditionType\":\"" + type + "\",\"opType\":\"save\"}");
        return MemoryStore.query("wtp_qtqualification", null, null).size() > stored;
    }

    /**
     * Notifications accumulate, so the newest one is the last in the list.
     */
    private String lastMessage() {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    public void savesTheQualificationWithItsDescription() {
        addRow(NJ_DAY, ">=", "365");
        addRow(NJ_GEN, "<", "10");
        model.setValue("limitquatityv", new BigDecimal("5"));
        // After a save with type "0", qualitytypem is "A" and limitquatitym is copied from
        // limitquatityv. resultm describes each row with item, relation, value and "天", joined by
        // 且. After the save, "IS_SYN" is absent and the model is unchanged.
        assertTrue(save(view, "conditionlogic", "T01 且 T02", "0"));
        assertEquals("A", model.getValue("qualitytypem"));
        assertEquals(new BigDecimal("5"), model.getValue("limitquatitym"));
        assertEquals("满足【司龄天数】大于等于“365”天 且 【年假生成天数】小于“10”天 时，额度上限为5", model.getValue("resultm"));
        assertNull(view.getPageCache().get("IS_SYN"));
        assertFalse(model.getDataChanged());
    }

    @Test
    public void saveNamesTheMissingFieldsOfEachRow() {
        // With no rows the condition is reported empty. A row missing its item and relation is
        // reported by its 1-based number, naming both fields.
        assertFalse(save(view, "conditionlogic", "", "0"));
        assertEquals("判定条件不能为空。", lastMessage());
        addRow(NJ_DAY, ">=", "1");
        addRow(null, null, "2");
        assertFalse(save(view, "conditionlogic", "T01 且 T02", "0"));
        assertEquals("判定条件第2行：考勤项目、关系不能为空。", lastMessage());
    }

    @Test
    public void saveChecksTheTypedExpression() {
        addRow(NJ_DAY, ">=", "1");
        addRow(NJ_GEN, "<", "2");
        model.setValue("limitquatityv", new BigDecimal("5"));
        // Each wrong expression fails the same way. The cases are: an expression that leaves out
        // T02, two terms with no connective, an unclosed bracket, a number with no row (T09), and
        // brackets closed before they open. A bracket around a single term passes.
        String[] wrong = {"T01", "T01 T02", "（ T01 且 T02", "T01 且 T02 或 T09", "T01 ） 或 （ T02"};
        for (String expression : wrong) {
            assertFalse(expression, save(view, "conditionlogic", expression, "2"));
            assertEquals(expression, "逻辑表达式格式错误。", lastMessage());
        }
        assertTrue(save(view, "conditionlogic", "T01 或 （ T02 ）", "2"));
    }

    @Test
    public void saveRefusesItemsThatStartAfterTheEffectiveDate() {
        // OT_NEW starts later than the effective date set in setUp, so its row is refused with its
        // 1-based number.
        addRow(OT_NEW, ">=", "1");
        assertFalse(save(view, "conditionlogic", "T01", "0"));
        assertEquals("请注意，第1行的考勤项目的最早生效时间应早于“生效时间”。", lastMessage());
    }

    @Test
    public void switchesKeepTheirPairOppositeAndRequireTheirFields() {
        // Turning on varcheckbox turns attitemcheckbox off and moves the requirement from
        // condattitem to varconditionm.
        model.setValue("varcheckbox", true);
        assertEquals(false, model.getValue("attitemcheckbox"));
        assertEquals(Boolean.TRUE, view.getMustInput("varconditionm"));
        assertEquals(Boolean.FALSE, view.getMustInput("condattitem"));
        model.setValue("limitquatityv", new BigDecimal("3"));
        // Method "B" clears limitquatityv and makes limitprecentgv required.
        model.setValue("limitmethodm", "B");
        assertNull(model.getValue("limitquatityv"));
        assertEquals(Boolean.TRUE, view.getMustInput("limitprecentgv"));
        // Without bsed, the condattitem lookup returns null instead of opening, and "newentry" is
        // refused with the date message.
        model.setValue("bsed", null);
        assertNull(view.openF7("condattitem", 0));
        view.invokeOperation("newentry");
        assertEquals("请按要求填写“生效日期”。", lastMessage());
    }

    @Test
    public void storedQualificationOpensWithItsValuesAndANewVersionStartsEmpty() {
        addRow(NJ_DAY, ">=", "365");
        model.setValue("limitquatityv", new BigDecimal("5"));
        save(view, "conditionlogic", "T01", "0");
        Object pk = model.getDataEntity().getPkValue();

        // Reopened in EDIT, the record shows its limit of 5 with attitemcheckbox on.
        FormView stored = HostTestSupport.openForm("wtp_qtqualification", OperationStatus.EDIT, pk);
        assertEquals(new BigDecimal("5"), stored.getModel().getValue("limitquatityv"));
        assertEquals(true, stored.getModel().getValue("attitemcheckbox"));

        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_qtqualification");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(pk);
        param.setCustomParam("his_action", "open_insert_new_data_page");
        // A new version of the same pk starts with no condition rows, while condattitem is still
        // required.
        FormView version = Host.open(param, null, null);
        assertEquals(0, version.getModel().getEntryRowCount("condsubentryentity"));
        assertEquals(Boolean.TRUE, version.getMustInput("condattitem"));
    }
}

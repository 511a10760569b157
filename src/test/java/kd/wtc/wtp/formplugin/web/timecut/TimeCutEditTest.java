/*
 * Tests the time-cut form and its config dialog against records seeded from a JSON file before
 * each test. The "addentry" and "edit" operations open the config as the cut's last child view.
 * Saving and closing the config writes it back to the cut as an entry row with a readable summary.
 * The tests also cover config save refusals for missing, repeated or duplicate conditions, the
 * cross-day switch reacting to condition events, the confirm step on closing a changed dialog, and
 * the static comparisons in TimeCutValidatorHelper.
 */
package kd.wtc.wtp.formplugin.web.timecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.business.timecut.TimeCutValidatorHelper;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class TimeCutEditTest {

    /**
     * Parameter key used by every condition that cond builds; the patterns in the helper test join
     * it directly to the operator and value, with no separator.
     */
    private static final String PARAM = "timecut.wtbd_stddaterange.dateattribute";

    /**
     * Builds a one-condition JSON named c0 plus a matching expression entry; cond("==", "DS-0001")
     * shows up in a summary as 【日期属性】==DS-0001.
     */
    private static String cond(String op, String value) {
        return "{\"conditionList\":[{\"name\":\"c0\",\"param\":\"" + PARAM + "\",\"displayParam\":\"日期属性\","
                + "\"operators\":\"" + op + "\",\"value\":\"" + value + "\"}],\"conditionExpressList\":[{\"name\":\"c0\"}]}";
    }

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-timecut.json");
    }

    /**
     * The config dialog is opened as a child view, so the last child right after "addentry" is
     * that dialog.
     */
    private static FormView openConfig(FormView cut) {
        cut.invokeOperation("addentry");
        return cut.getLastChild();
    }

    /**
     * Setting the value alone does not notify the form; the cross-day test raises the control's
     * setValue event itself afterwards.
     */
    private static void setCond(FormView config, String key, String json) {
        ((TargetCondition) config.getControl(key)).setValue(json);
    }

    @Test
    public void addedConfigComesBackAsARowWithItsSummary() {
        FormView cut = HostTestSupport.openForm("wtp_timecut", OperationStatus.EDIT, 701L);
        // Record 701 starts with one row, whose summary joins the day and after-day conditions
        // with "，且".
        assertEquals("当日【日期属性】==DS-0001，且后一日【日期属性】==DS-0002", cut.getModel().getValue("conditionstr", 0));
        FormView config = openConfig(cut);
        // A save with no date-time type fails, and that is the first message reported.
        assertFalse(config.invokeOperation("save").isSuccess());
        assertEquals("请选择日期时间类型。", config.getNotifications().get(0));
        config.getModel().setValue("datetypetime", 602L);
        config.getModel().setValue("configname", "休息日");
        setCond(config, "beforedaycond", cond("==", "DS-0001"));
        setCond(config, "daycond", cond("==", "DS-0003"));
        // Before-day DS-0001 and day DS-0003 pass: one neighbour condition is set, and neither
        // equals the day condition.
        assertTrue(config.invokeOperation("save").isSuccess());
        config.close();
        // Closing the saved dialog appends the config as row 1, after the seeded row 0.
        assertEquals(2, cut.getModel().getEntryRowCount("timecutentry"));
        // The summary lists the before-day term first, then the day term.
        assertEquals("前一日【日期属性】==DS-0001，且当日【日期属性】==DS-0003", cut.getModel().getValue("conditionstr", 1));
    }

    @Test
    public void configRefusesMissingOrRepeatedConditions() {
        FormView config = openConfig(HostTestSupport.openForm("wtp_timecut", OperationStatus.EDIT, 701L));
        config.getModel().setValue("datetypetime", 601L);
        // Only the type is set, so the first refusal is the missing day condition.
        assertFalse(config.invokeOperation("save").isSuccess());
        setCond(config, "daycond", cond("==", "DS-0001"));
        // A day condition alone still needs a before-day or after-day condition.
        assertFalse(config.invokeOperation("save").isSuccess());
        setCond(config, "afterdaycond", cond("==", "DS-0001"));
        // An after-day condition equal to the day condition is refused.
        assertFalse(config.invokeOperation("save").isSuccess());
        setCond(config, "afterdaycond", cond("==", "DS-0002"));
        // Day DS-0001 with after-day DS-0002 matches seeded row 0 term for term, so even a
        // well-formed config is refused as a duplicate.
        assertFalse(config.invokeOperation("save").isSuccess());
        // One message per failed save, in the order the saves ran.
        assertEquals(java.util.Arrays.asList("请设置当日条件。", "前一日条件和后一日条件至少设置一个。",
                "后一日条件不能与当日条件相同。", "已存在条件完全相同的切分配置。"), config.getNotifications());
    }

    @Test
    public void allRestDaysLockTheCrossDaySwitch() {
        FormView config = openConfig(HostTestSupport.openForm("wtp_timecut", OperationStatus.EDIT, 701L));
        config.getModel().setValue("iscutattitem", true);
        setCond(config, "daycond", cond("in", "DS-0002,DS-0003"));
        // The plugin acts on the control's setValue event, which the test raises after each direct
        // change.
        config.customEvent("daycond", "setValue", null);
        // A day condition by itself leaves the switch enabled.
        assertTrue(config.getEnable("iscutattitem"));
        setCond(config, "afterdaycond", cond("!=", "DS-0001"));
        config.customEvent("afterdaycond", "setValue", null);
        // Once the after-day condition is added as well, the switch is disabled and its earlier
        // true value is reset to false.
        assertFalse(config.getEnable("iscutattitem"));
        assertEquals(false, config.getModel().getValue("iscutattitem"));
    }

    @Test
    public void changedConfigAsksBeforeClosing() {
        FormView cut = HostTestSupport.openForm("wtp_timecut", OperationStatus.EDIT, 701L);
        ((EntryGrid) cut.getControl("timecutentry")).selectRows(0);
        // "edit" opens the selected row 0 in the dialog, loaded with that row's values.
        cut.invokeOperation("edit");
        FormView config = cut.getLastChild();
        assertEquals("工作日", config.getModel().getValue("configname"));
        config.getModel().setValue("configdes", "x");
        config.close();
        // Closing after a change does not close the dialog; it waits for a confirm answer.
        assertFalse(config.isClosed());
        config.answerConfirm(MessageBoxResult.Yes);
        assertTrue(config.isClosed());
        // After answering Yes, row 0's description reads 工作日按当日, not the typed "x".
        assertEquals("工作日按当日", cut.getModel().getValue("configdes", 0));
    }

    @Test
    public void cutNeedsOneRowToSave() {
        FormView cut = HostTestSupport.openForm("wtp_timecut", OperationStatus.ADDNEW, null);
        // A new cut has no entry rows, so save is refused.
        assertFalse(cut.invokeOperation("save").isSuccess());
        assertEquals("请至少添加一条切分配置。", cut.getNotifications().get(0));
    }

    @Test
    public void conditionsCompareByTheirTerms() {
        String[] rest = {PARAM + "==DS-0002", PARAM + "inDS-0002,DS-0003"};
        // checkCondition accepts a null condition.
        assertTrue(TimeCutValidatorHelper.checkCondition("当日", null));
        assertTrue(TimeCutValidatorHelper.emptyCondition("{\"conditionList\":[]}"));
        // unSameCondition returns false only when both conditions have the same terms.
        assertFalse(TimeCutValidatorHelper.unSameCondition(cond("==", "DS-0002"), cond("==", "DS-0002")));
        assertTrue(TimeCutValidatorHelper.unSameCondition(cond("==", "DS-0002"), cond("==", "DS-0003")));
        // The in-condition matches the second rest pattern, which is param, operator and value
        // concatenated.
        assertTrue(TimeCutValidatorHelper.isAllSame(cond("in", "DS-0002,DS-0003"), rest));
        assertFalse(TimeCutValidatorHelper.isAllSame(null, rest));
        // isAllSameTimeCut accepts a null condition, while isAllSame refuses it.
        assertTrue(TimeCutValidatorHelper.isAllSameTimeCut(null, rest));
        assertFalse(TimeCutValidatorHelper.isAllSameTimeCut(cond("==", "DS-0001"), rest));
    }
}

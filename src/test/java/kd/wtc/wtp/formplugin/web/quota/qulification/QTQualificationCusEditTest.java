/*
 * Tests the condition rows of the qualification form and the custom controls that display their
 * logic expression. Each "newentry" numbers its row T01, T02 and so on, and sends the newest
 * number to the conditionlogic control. Saving goes through QTQualificationEditTest.save, which
 * answers the control's getData request with an expression and a conditionType. The tests check
 * the conditionstr JSON stored as a RuleConditionInfo, how a stored record reloads into rows and
 * control, renumbering after a delete, how brackets are parsed, and variable mode with its own
 * rows.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_DAY;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.NJ_GEN;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;
import kd.wtc.wtp.formplugin.web.quota.QuotaTestData;

public class QTQualificationCusEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        QuotaTestData.seed();
        view = HostTestSupport.openForm("wtp_qtqualification", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("bsed", date("2024-01-01"));
        // Set in setUp so that every save in these tests has a limit amount.
        model.setValue("limitquatityv", new BigDecimal("5"));
    }

    private void fillRow(int row, long item) {
        model.setValue("condattitem", item, row);
        model.setValue("condrel", ">", row);
        model.setValue("condvalue", BigDecimal.ONE, row);
    }

    /**
     * Returns the newest message sent to the named custom control, as a map whose "args" key
     * carries the payload.
     */
    private Map<?, ?> lastSent(String control) {
        List<Object> sent = ((CustomControl) view.getControl(control)).getSent();
        return (Map<?, ?>) sent.get(sent.size() - 1);
    }

    /**
     * Collects the limitno of each condition row, in row order.
     */
    private List<Object> limitNos() {
        return Arrays.asList(model.getEntryEntity("condsubentryentity").stream().map(r -> r.get("limitno")).toArray());
    }

    @Test
    public void numbersRowsBuildsTheConditionAndLoadsItBack() {
        view.invokeOperation("newentry");
        view.invokeOperation("newentry");
        assertEquals(Arrays.asList("T01", "T02"), limitNos());
        // The args of the newest message are a list holding only the latest number.
        assertEquals(Arrays.asList("T02"), lastSent("conditionlogic").get("args"));
        fillRow(0, NJ_DAY);
        fillRow(1, NJ_GEN);
        // With an empty expression and conditionType "1", the stored expression joins the rows
        // with "或", giving "T01 或 T02 " with a trailing space. The first term's logical is "or",
        // and the second condition's param is the item id as text.
        assertTrue(QTQualificationEditTest.save(view, "conditionlogic", "", "1"));
        RuleConditionInfo info = JSON.parseObject((String) model.getValue("conditionstr"), RuleConditionInfo.class);
        assertEquals("T01 或 T02 ", info.getConditionExpressStr());
        assertEquals("or", info.getConditionExpressList().get(0).getLogical());
        assertEquals(String.valueOf(NJ_GEN), info.getConditionList().get(1).getParam());

        FormView stored = HostTestSupport.openForm("wtp_qtqualification", OperationStatus.VIEW,
                model.getDataEntity().getPkValue());
        assertEquals(2, stored.getModel().getEntryRowCount("condsubentryentity"));
        assertEquals(NJ_GEN, stored.getModel().getEntryEntity("condsubentryentity").get(1).getLong("condattitem.id"));
        // The stored record opens in VIEW with both rows, and the control's first message carries
        // showType 1, conditionType 1 and the saved expression text.
        Map<?, ?> args = (Map<?, ?>) ((Map<?, ?>) ((CustomControl) stored.getControl("conditionlogic")).getSent()
                .get(0)).get("args");
        assertEquals(1, args.get("showType"));
        assertEquals(1, args.get("conditionType"));
        assertEquals("T01 或 T02 ", args.get("data"));
    }

    @Test
    public void numbersPastNineAndRenumbersOnlyWhenTheDeleteOperationRuns() {
        for (int i = 0; i < 10; i++) {
            view.invokeOperation("newentry");
        }
        // Numbers keep two digits, so the tenth row is T10.
        assertEquals("T10", model.getValue("limitno", 9));
        // A direct model deletion reports false; renumbering is checked only after the deleteentry
        // operation on row 1.
        assertTrue(!((AbstractFormDataModel) model).deleteEntryRows("condsubentryentity", new int[]{1}));
        model.setEntryCurrentRowIndex("condsubentryentity", 1);
        view.invokeOperation("deleteentry");
        assertEquals(9, model.getEntryRowCount("condsubentryentity"));
        // The remaining 9 rows close the gap: row 1 becomes T02 and row 8 becomes T09. The
        // "need_del" page-cache key is gone afterwards.
        assertEquals("T02", model.getValue("limitno", 1));
        assertEquals("T09", model.getValue("limitno", 8));
        assertEquals(Arrays.asList("T02"), lastSent("conditionlogic").get("args"));
        assertNull(view.getPageCache().get("need_del"));
    }

    @Test
    public void typedExpressionKeepsItsBrackets() {
        for (int i = 0; i < 3; i++) {
            view.invokeOperation("newentry");
            fillRow(i, NJ_DAY);
        }
        // The typed expression uses full-width brackets and 且/或, with conditionType "2". The first
        // term's logical is "and", the second opens " ( " and carries "or", and the third closes "
        // ) ".
        assertTrue(QTQualificationEditTest.save(view, "conditionlogic", "T01 且 （ T02 或 T03 ）", "2"));
        List<ConditionExpressInfo> terms = JSON.parseObject((String) model.getValue("conditionstr"),
                RuleConditionInfo.class).getConditionExpressList();
        assertEquals("and", terms.get(0).getLogical());
        assertEquals(" ( ", terms.get(1).getLeftBracket());
        assertEquals("or", terms.get(1).getLogical());
        assertEquals(" ) ", terms.get(2).getRightBracket());
    }

    @Test
    public void connectiveAfterAClosingBracketIsKept() {
        for (int i = 0; i < 3; i++) {
            view.invokeOperation("newentry");
            fillRow(i, NJ_DAY);
        }
        // The connective after a closing bracket stays on the term that closes it, so term 1
        // carries both " ) " and "and".
        assertTrue(QTQualificationEditTest.save(view, "conditionlogic", "（ T01 或 T02 ） 且 T03", "2"));
        List<ConditionExpressInfo> terms = JSON.parseObject((String) model.getValue("conditionstr"),
                RuleConditionInfo.class).getConditionExpressList();
        assertEquals(" ) ", terms.get(1).getRightBracket());
        assertEquals("and", terms.get(1).getLogical());
    }

    @Test
    public void variableModeUsesItsOwnRowsAndControl() {
        // varcheckbox switches to variable mode, where rows go into a separate entry numbered in
        // limitnov and are shown by varconditionlogic.
        model.setValue("varcheckbox", true);
        view.invokeOperation("varnewentry");
        assertEquals("T01", model.getValue("limitnov", 0));
        assertEquals(Arrays.asList("T01"), lastSent("varconditionlogic").get("args"));
        model.setValue("varconditionm", 401L, 0);
        model.setValue("varcondrel", ">=", 0);
        model.setValue("varcondvalue", new BigDecimal("30"), 0);
        view.invokeOperation("newentry");
        model.setValue("limitprecentgv", new BigDecimal("50"));
        model.setValue("limitmethodm", "B");
        // On save, the ordinary condition entry added at 590 is emptied. qualitytypem follows
        // limitmethodm "B", and resultm states the limit as a percentage.
        assertTrue(QTQualificationEditTest.save(view, "varconditionlogic", "T01", "0"));
        assertEquals("B", model.getValue("qualitytypem"));
        assertEquals(0, model.getEntryRowCount("condsubentryentity"));
        assertEquals("满足【年龄】大于等于“30” 时，额度上限为50%", model.getValue("resultm"));
    }
}

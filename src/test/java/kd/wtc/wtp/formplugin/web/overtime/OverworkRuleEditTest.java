/*
 * Walks the overtime rule form. A calculation row is added through the wtp_otcalculrule dialog and
 * saved. Editing a row keeps the ids of matched details, drops the details of closed children and
 * appends new ones. The copyrow and hyperlink operations are checked, and base settings that start
 * after the rule are refused. Rows and details are read from the parent model once the dialog has
 * saved.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.condition;
import static kd.wtc.wtp.formplugin.web.quota.QuotaTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;

public class OverworkRuleEditTest {

    @Test
    public void addsACalculationRuleThroughItsDialogAndSaves() {
        FormView view = OvertimeTestData.open("wtp_overworkrule", OperationStatus.ADDNEW, null);
        IDataModel model = view.getModel();
        // addrow needs the start date; save needs at least one calculation row, which is checked
        // once the org and date are set.
        assertFalse(view.invokeOperation("addrow").isSuccess());
        assertTrue(view.getNotifications().contains("请按要求填写“生效日期”。"));
        model.setValue("createorg", 1L);
        model.setValue("bsed", date("2024-01-01"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("请添加至少一行数据到计算规则中。"));

        view.invokeOperation("addrow");
        FormView dialog = view.getLastChild();
        assertEquals("wtp_otcalculrule", dialog.getFormShowParameter().getFormId());
        // Choosing type 1010 in the lookup fills source item 1101.
        dialog.openF7("ottype", 0);
        dialog.selectF7(Collections.singletonList(1010L));
        assertEquals(1101L, ((DynamicObject) dialog.getModel().getValue("originalprj")).getLong("id"));
        dialog.getModel().setValue("otbaseset", 2001L);
        dialog.getModel().setValue("datasource", 1010L);
        dialog.getModel().setValue("otcompenmode", 1010L);
        dialog.getModel().setValue("originalconf", BigDecimal.ONE);
        // Only the date-range condition is entered, and the save succeeds with the limit condition
        // left empty.
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 daterange.wtbd_stddaterange.datetype = 1"));
        assertTrue(dialog.invokeOperation("save").isSuccess());
        // A successful dialog save closes the dialog and writes the row.
        assertTrue(dialog.isClosed());

        DynamicObject row = model.getEntryEntity("overworkcalentry").get(0);
        assertEquals(1010L, row.getLong("ottype.id"));
        // calculname gets the readable condition text with the converted wtp_otdaterangestd key,
        // where 等于 renders the = operator.
        assertEquals("【daterange.wtp_otdaterangestd.datetype】等于1", row.getString("calculname"));
        DynamicObject detail = row.getDynamicObjectCollection("overworkcaldetail").get(0);
        assertEquals(1104L, detail.getLong("resultprj.id"));
        // The first detail is numbered seq 1, and its result item 1104 is filled without being set
        // in this test.
        assertEquals(1, detail.getInt("seq"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    public void editingARowKeepsMatchedDetailsDropsRemovedAndAddsNew() {
        FormView view = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        // editrow with no row selected is refused.
        assertFalse(view.invokeOperation("editrow").isSuccess());
        assertTrue(view.getNotifications().contains("请选择要执行的数据。"));
        ((EntryGrid) view.getControl("overworkcalentry")).selectRows(0);
        view.invokeOperation("editrow");
        FormView dialog = view.getLastChild();
        // The dialog for an existing row opens in EDIT status. Its last child carries detail id
        // 500112 as its subentryid.
        assertEquals(OperationStatus.EDIT, dialog.getFormShowParameter().getStatus());
        FormView second = dialog.getLastChild();
        assertEquals(500112L, DynamicObject.toLong(second.getModel().getValue("subentryid")));
        // Closing that child drops detail 500112, and detail 500111 keeps its id. The child added
        // next becomes the second detail, with seq 2.
        second.close();
        dialog.click("additem");
        FormView added = dialog.getLastChild();
        added.getModel().setValue("otcompenmode", 1040L);
        added.getModel().setValue("originalconf", BigDecimal.ONE);
        OvertimeTestData.condition(dialog, "customcontrolap", condition("T01 daterange.wtbd_stddaterange.datetype = 1"));
        assertTrue(dialog.invokeOperation("save").isSuccess());

        DynamicObjectCollection details = view.getModel().getEntryEntity("overworkcalentry").get(0)
                .getDynamicObjectCollection("overworkcaldetail");
        assertEquals(2, details.size());
        assertEquals(500111L, details.get(0).getLong("id"));
        assertEquals(1040L, details.get(1).getLong("otcompenmode.id"));
        assertEquals(2, details.get(1).getInt("seq"));
    }

    @Test
    public void copyNeedsOneRowAndLinkOpensReadOnly() {
        FormView view = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        ((EntryGrid) view.getControl("overworkcalentry")).selectRows(0, 1);
        // copyrow is refused while two rows are selected: exactly one is needed.
        assertFalse(view.invokeOperation("copyrow").isSuccess());
        assertTrue(view.getNotifications().contains("请选择一条数据。"));
        // The ottype hyperlink of row 1 opens that row's dialog in VIEW status, showing type 1020.
        view.hyperLinkClick("ottype", 1);
        FormView dialog = view.getLastChild();
        assertEquals(OperationStatus.VIEW, dialog.getFormShowParameter().getStatus());
        assertEquals(1020L, ((DynamicObject) dialog.getModel().getValue("ottype")).getLong("id"));
        dialog.close();
        // createorg is disabled on the edited rule.
        assertFalse(view.getEnable("createorg"));
    }

    @Test
    public void refusesBaseSettingsNewerThanTheRuleAndLookupsWithoutDate() {
        FormView view = OvertimeTestData.open("wtp_overworkrule", OperationStatus.EDIT, OvertimeTestData.RULE);
        // Base setting 2002 on row 0 starts after the rule, so the save is refused.
        view.getModel().setValue("otbaseset", 2002L, 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getNotifications().contains("加班基础配置的最早生效日期应早于或等于该规则生效日期。"));
        view.getModel().setValue("bsed", null);
        // With bsed cleared, the base-setting lookup returns null instead of opening.
        assertNull(view.openF7("otbaseset", 0));
    }
}

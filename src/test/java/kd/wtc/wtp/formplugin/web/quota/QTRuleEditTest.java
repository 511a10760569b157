/*
 * Drives the quota rule form together with its calculation rule dialog. setUp opens a new rule
 * dated 2024-01-01. addRow invokes addrow, checks that the dialog is wtp_qtcalrule and fills its
 * generation, use and carry-down configs, then returns the dialog unsaved so that each test
 * decides whether to save it. Saving a dialog closes it and writes its values into the rule's
 * entryentity, which the later assertions read.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * The quota rule form with its calculation rule dialog.
 */
public class QTRuleEditTest {

    /**
     * Opened fresh per test, so its entry rows and notifications start empty.
     */
    private FormView rule;

    @Before
    public void setUp() {
        HostTestSupport.seedQuota();
        rule = HostTestSupport.openForm("wtp_qtrule", OperationStatus.ADDNEW, null);
        // The effective date must be set before addrow, which refuses to open the dialog without
        // it.
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
    }

    /**
     * Uses generation config 401 by default; in these tests that config maps to quota type 301.
     */
    private FormView addRow(long useConfig) {
        return addRow(401L, useConfig);
    }

    private FormView addRow(long genConfig, long useConfig) {
        assertTrue(rule.invokeOperation("addrow").isSuccess());
        FormView dialog = rule.getLastChild();
        assertEquals("wtp_qtcalrule", dialog.getFormShowParameter().getFormId());
        IDataModel model = dialog.getModel();
        model.setValue("qtgenconfig", genConfig);
        model.setValue("qtuseconfig", useConfig);
        // Carry-down config 201 is always chosen; the lookup test shows that choosing it narrows
        // the carry-down list from 2 to 1.
        model.setValue("qtcarrydown", 201L);
        return dialog;
    }

    @Test
    public void addsEditsAndSavesCalculationRules() {
        // Choosing generation config 401 fills quota type 301, and the create org defaults to
        // 100000.
        FormView dialog = addRow(501L);
        assertEquals(301L, dialog.getModel().getDataEntity().getLong("qttype.id"));
        assertEquals(100000L, dialog.getModel().getDataEntity().getLong("createorg.id"));
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        List<DynamicObject> rows = rule.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertEquals(501L, rows.get(0).getLong("qtuseconfig.id"));

        ((EntryGrid) rule.getControl("entryentity")).selectRows(0);
        rule.invokeOperation("editrow");
        FormView edit = rule.getLastChild();
        assertEquals(OperationStatus.EDIT, edit.getFormShowParameter().getStatus());
        assertEquals(201L, edit.getModel().getDataEntity().getLong("qtcarrydown.id"));
        edit.getModel().setValue("ruledesc", "desc");
        edit.invokeOperation("save");
        assertEquals(1, rows.size());
        assertEquals("desc", rows.get(0).getString("ruledesc"));

        // The quota type link opens its form read-only.
        rule.hyperLinkClick("qttype", 0);
        assertEquals(OperationStatus.VIEW, rule.getLastChild().getFormShowParameter().getStatus());
        assertTrue(rule.invokeOperation("save").isSuccess());
        assertEquals(2, MemoryStore.query("wtp_qtrule", null, null).size());
    }

    @Test
    public void rowOperationsNeedDateAndSelection() {
        // Clearing the effective date makes addrow fail with the required-field message.
        rule.getModel().setValue("bsed", null);
        assertFalse(rule.invokeOperation("addrow").isSuccess());
        assertTrue(rule.getNotifications().contains("请按要求填写“生效日期”。"));
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2024-01-01"));
        // With no rows selected copyrow is refused, and with two rows selected it asks for exactly
        // one.
        assertFalse(rule.invokeOperation("copyrow").isSuccess());
        assertTrue(rule.getNotifications().contains("请选择要执行的数据。"));
        addRow(501L).invokeOperation("save");
        // The second row uses generation config 402, which maps to type 302, so it does not clash
        // with the first row's type 301.
        addRow(402L, 503L).invokeOperation("save");
        ((EntryGrid) rule.getControl("entryentity")).selectRows(0, 1);
        assertFalse(rule.invokeOperation("copyrow").isSuccess());
        assertTrue(rule.getNotifications().contains("请选择一条数据。"));

        ((EntryGrid) rule.getControl("entryentity")).selectRows(1);
        // The copy clears quota type and generation config, so the user must choose them again,
        // but it keeps use config 503.
        rule.invokeOperation("copyrow");
        FormView copy = rule.getLastChild();
        assertNull(copy.getModel().getValue("qttype"));
        assertNull(copy.getModel().getValue("qtgenconfig"));
        assertEquals(503L, copy.getModel().getDataEntity().getLong("qtuseconfig.id"));
    }

    @Test
    public void saveChecksRowsAndTheirEffectiveDates() {
        // Save is refused while the rule has no calculation rows.
        assertFalse(rule.invokeOperation("save").isSuccess());
        assertTrue(rule.getNotifications().contains("请添加至少一行数据到计算规则中。"));
        addRow(501L).invokeOperation("save");
        // Moving the rule date to 2019-06-01, before the chosen configs take effect, makes submit
        // fail; the second notification names all three configs.
        rule.getModel().setValue("bsed", MemoryStore.parseDate("2019-06-01"));
        assertFalse(rule.invokeOperation("submit").isSuccess());
        assertTrue(rule.getNotifications().get(1).contains("“生成配置”：年假生成、“使用配置”：年假使用、“结转配置”：年假结转"));
    }

    @Test
    public void dialogChecksUnitsTypesAndLookups() {
        // Use config 502 has an hours unit while type 301 is counted in days, so save is refused.
        FormView dialog = addRow(502L);
        assertFalse(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.getNotifications().contains("使用配置“调休小时”项目的单位和“年假”定额类型的单位“天”不一致，请统一后再保存。"));
        // With the carry-down cleared, save still fails even after the use config is corrected to
        // 501.
        dialog.getModel().setValue("qtcarrydown", null);
        dialog.getModel().setValue("qtuseconfig", 501L);
        assertFalse(dialog.invokeOperation("save").isSuccess());

        // Switching the generation config to 402 changes the quota type to 302 and clears
        // toconvert.
        dialog.getModel().setValue("toconvert", 801L);
        dialog.getModel().setValue("qtgenconfig", 402L);
        assertEquals(302L, dialog.getModel().getDataEntity().getLong("qttype.id"));
        assertNull(dialog.getModel().getValue("toconvert"));

        // The carry-down lookup lists 2 items when none is chosen and 1 once 201 is set; the quota
        // type lookup lists 2.
        List<DynamicObject> carryDowns = dialog.openF7("qtcarrydown", 0);
        assertEquals(2, carryDowns.size());
        dialog.getModel().setValue("qtcarrydown", 201L);
        assertEquals(1, dialog.openF7("qtcarrydown", 0).size());
        assertEquals(2, dialog.openF7("qttype", 0).size());

        // Once a row for type 301 is saved, a new dialog that derives type 301 again has its type
        // and generation config cleared, with a duplicate warning.
        dialog.getModel().setValue("qtgenconfig", 401L);
        dialog.invokeOperation("save");
        FormView second = addRow(501L);
        assertNull(second.getModel().getValue("qttype"));
        assertNull(second.getModel().getValue("qtgenconfig"));
        assertTrue(second.getNotifications().contains("已存在该定额类型的规则，请重新选择。"));
    }
}

/*
 * Tests the exception rule form and its two grids: ruleentryentity has one row per chosen
 * configuration, and entryentity holds the conversion rows. setUp opens a new rule dated
 * 2024-01-01. addRow writes conversion rows straight into the model, and saveRefused asserts a
 * failed save and returns its last message. Tests check that the config rows and the exconfig
 * multi-value field keep the same order through adds, moves and deletes, and which conflicts save
 * refuses.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class ExRuleEditTest {

    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-ex.json");
        view = HostTestSupport.openForm("wtp_exrule", OperationStatus.ADDNEW, null);
        model = view.getModel();
        model.setValue("bsed", MemoryStore.parseDate("2024-01-01"));
    }

    /** A conversion row on item 201 from start to end minutes (0: no end), into the given attribute. */
    private void addRow(long start, long end, long attribute) {
        // Sets every field itself rather than using the dialog. An end of 0 becomes 86401, the
        // form's open-end value, with operators >= and <, unit minute and result item 204.
        int row = model.createNewEntryRow("entryentity");
        model.setValue("attitem", new Object[]{201L}, row);
        model.setValue("rela", ">=", row);
        model.setValue("value", start, row);
        model.setValue("vunit", "minute", row);
        model.setValue("values", end == 0 ? 86401L : end, row);
        model.setValue("relas", "<", row);
        model.setValue("vunits", "minute", row);
        model.setValue("exattribute", attribute, row);
        model.setValue("resattitem", 204L, row);
    }

    private String saveRefused() {
        assertFalse(view.invokeOperation("save").isSuccess());
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    public void savesConfigsChosenThroughAddEntry() {
        view.invokeOperation("addentry");
        // addentry opens a four-row configuration list; picking 401 and 402 adds config rows in
        // that order.
        assertEquals(4, ((ListView) view.getLastChild()).getRows().size());
        view.selectF7(Arrays.asList(401L, 402L));
        assertEquals(2, model.getEntryRowCount("ruleentryentity"));
        assertEquals(402L, model.getDataEntity().getDynamicObjectCollection("ruleentryentity").get(1).getLong("exconfigid.id"));
        addRow(30, 0, 301);
        assertTrue(view.invokeOperation("save").isSuccess());

        // Reopening from the store rebuilds the row text and keeps both configurations.
        FormView stored = HostTestSupport.openForm("wtp_exrule", OperationStatus.EDIT, model.getDataEntity().getPkValue());
        DynamicObject row = stored.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("【迟到时长】>=30分钟", row.getString("ruleshow"));
        assertEquals(2, stored.getModel().getDataEntity().getDynamicObjectCollection("exconfig").size());

        stored.getModel().setEntryCurrentRowIndex("ruleentryentity", 0);
        // Deleting config row 0 also drops 401 from exconfig, leaving 402 first.
        stored.invokeOperation("deleteentry");
        assertEquals(402L, stored.getModel().getDataEntity().getDynamicObjectCollection("exconfig").get(0).getLong("fbasedataid.id"));
    }

    @Test
    public void moveUpAndDownMoveTheConfigRowAndKeepExconfigInTheirOrder() {
        view.invokeOperation("addentry");
        // From 401, 402, 404 with row 1 current, one move up gives 402, 401, 404. The second
        // leaves that order. Moving row 1 down then gives 402, 404, 401, and exconfig must match.
        view.selectF7(Arrays.asList(401L, 402L, 404L));
        model.setEntryCurrentRowIndex("ruleentryentity", 1);
        view.invokeOperation("moveentryup");
        view.invokeOperation("moveentryup");
        model.setEntryCurrentRowIndex("ruleentryentity", 1);
        view.invokeOperation("nextentry1");
        Object[] rows = model.getEntryEntity("ruleentryentity").stream().map(r -> r.getLong("exconfigid.id")).toArray();
        Object[] configs = model.getDataEntity().getDynamicObjectCollection("exconfig").stream()
                .map(r -> r.getLong("fbasedataid.id")).toArray();
        assertEquals(Arrays.asList(402L, 404L, 401L), Arrays.asList(rows));
        assertEquals(Arrays.asList(rows), Arrays.asList(configs));
    }

    @Test
    public void saveRefusesConflictingConfigs() {
        // With exconfig empty, save names that field. Then 401 with 404 shares an item across
        // attributes, 401 with 403 overlaps periods of one attribute, and 405 starts late.
        assertEquals("请按要求填写“异常配置”。", saveRefused());
        model.setValue("exconfig", new Object[]{401L, 404L});
        assertEquals("同一考勤项目不能用于不同的异常属性。", saveRefused());
        model.setValue("exconfig", new Object[]{401L, 403L});
        assertEquals("同一异常属性的异常配置生效期间不能重叠。", saveRefused());
        model.setValue("exconfig", new Object[]{401L, 405L});
        assertEquals("规则“新配置”的最早生效日期晚于“生效日期”，请调整。", saveRefused());
    }

    @Test
    public void saveRefusesConflictingConversionRows() {
        model.setValue("exconfig", new Object[]{401L});
        // A row into attribute 302 clashes with configuration 401 on the same item.
        addRow(30, 0, 302);
        assertEquals("同一考勤项目不能用于不同的异常属性。", saveRefused());
        model.setValue("exattribute", 301L, 0);
        // End 20 is below start 30 and is refused before the overlap check.
        model.setValue("values", 20L, 0);
        assertEquals("开始值须小于结束值。", saveRefused());
        model.setValue("values", 60L, 0);
        // Rows 30 to 60 and 45 onward overlap. Moving the second start to 60 touches the exclusive
        // end 60 without overlapping, so save passes.
        addRow(45, 0, 301);
        assertEquals("同一考勤项目的转换明细取值范围不能重叠。", saveRefused());
        model.setValue("value", 60L, 1);
        assertTrue(view.invokeOperation("save").isSuccess());

        model.setEntryCurrentRowIndex("entryentity", 0);
        // deentry removes row 0, and the 60-start row becomes row 0.
        view.invokeOperation("deentry");
        assertEquals(60L, model.getEntryEntity("entryentity").get(0).getLong("value"));
    }

    @Test
    public void newVersionStartsEmptyAndLockedRuleShowsOnlyTheViewColumn() {
        model.setValue("exconfig", new Object[]{401L});
        addRow(30, 0, 301);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object pk = model.getDataEntity().getPkValue();

        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_exrule");
        param.setStatus(OperationStatus.EDIT);
        param.setPkId(pk);
        // The his_action parameter opens a new version with both grids empty.
        param.setCustomParam("his_action", "open_insert_new_data_page");
        FormView newVersion = Host.open(param, null, null);
        assertEquals(0, newVersion.getModel().getEntryRowCount("entryentity"));
        assertEquals(0, newVersion.getModel().getEntryRowCount("ruleentryentity"));

        // In VIEW status only the see column shows, and the opened detail offers close instead of
        // sure.
        FormView locked = HostTestSupport.openForm("wtp_exrule", OperationStatus.VIEW, pk);
        assertEquals(Boolean.TRUE, locked.getVisible("operationcolumnapsee"));
        assertEquals(Boolean.FALSE, locked.getVisible("operationcolumnap"));
        locked.getModel().setEntryCurrentRowIndex("entryentity", 0);
        locked.invokeOperation("modifyentry");
        FormView detail = locked.getLastChild();
        assertEquals(Boolean.TRUE, detail.getVisible("close"));
        assertEquals(Boolean.FALSE, detail.getVisible("sure"));
    }
}

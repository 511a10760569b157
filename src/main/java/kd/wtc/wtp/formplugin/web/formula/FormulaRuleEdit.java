/*
 * Edit-form plugin for a formula scheme whose "entryentity" grid holds formula configs, each tied
 * to an accstep with a per-step execution order shown as text such as "name-2". Binding, changing
 * a row's accstep, adding rows and confirmed deletes all recompute execorder and execordertext,
 * while up, down and "moveto" moves swap orders between neighbouring rows of the same step as the
 * rows move. F7 pickers for plan, step and formula config are filtered by the scheme's effective
 * date "bsed" and limited to its create org. Toolbar operations only open dialogs or pickers, and
 * the real work happens in confirmCallBack and closedCallBack, keyed by the callback ids "moveto",
 * "sort", "formulaconfigf7" and "PAGE_CALL_BACK_FROM_CONFIRMDELETE". A delete runs only while the
 * transient "confirm" custom param is set, which ties beforeDeleteRow to confirmCallBack.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.formula.FormulaRuleService;
import kd.wtc.wtp.constants.formula.FormulaRuleConstants;

/**
 * description: 公式方案编辑页插件。
 */
public class FormulaRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Key under which the 0-based selected row index goes to the "moveto" dialog;
     * doMoveToCloseCallback reads the same key back from the dialog's return map.
     */
    private static final String SELECTED_ROW = "selectedRowIndex";


    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Rebuilds only the display text from the stored execorder and does not renumber, so saved
        // orders survive reopening; for example, a step named "S" with execorder 3 shows "S-3",
        // and a row without a step is reset to order 0 with no text.
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : collection) {
            DynamicObject accountStep = dynamicObject.getDynamicObject("accstep");
            if (null != accountStep) {
                int execOrder = dynamicObject.getInt("execorder");
                dynamicObject.set("execordertext", String.format("%s-%d", accountStep.getString("name"), execOrder));
            } else {
                dynamicObject.set("execorder", 0);
                dynamicObject.set("execordertext", null);
            }
        }
        // The collection is written back to both data-entity views before the grid is refreshed,
        // the same pattern used after every later edit of the entry rows.
        this.getModel().getDataEntity(true).set("entryentity", collection);
        this.getModel().getDataEntity().set("entryentity", collection);
        getView().updateView("entryentity");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // The default plan is applied only when the field is still empty, so a value that is
        // already set on a new record is kept.
        if (this.getView().getModel().getValue("accountplan") == null) {
            this.getView().getModel().setValue("accountplan", AccountPlanUtil.queryDefaultPlanId());
        }
    }

    @Override
    public void registerListener(EventObject event) {
        // Without these registrations beforeF7Select and hyperLinkClick are never called, since
        // both depend on this plugin being added as a listener on the four F7 fields and the grid.
        super.registerListener(event);
        BasedataEdit accountPlanEdit = this.getControl("accountplan");
        accountPlanEdit.addBeforeF7SelectListener(this);
        BasedataEdit formulaConfigEdit  = this.getControl("formulaconfig");
        formulaConfigEdit.addBeforeF7SelectListener(this);
        MulBasedataEdit formulaConfigF7  = this.getControl("formulaconfigf7");
        formulaConfigF7.addBeforeF7SelectListener(this);
        BasedataEdit accountStepEdit = this.getControl("accstep");
        accountStepEdit.addBeforeF7SelectListener(this);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    // 按生效日期过滤核算方案、核算步骤与公式配置的 F7 选择范围。
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        String key = edit.getKey();

        // Each branch first needs a non-null "bsed"; checkEffDateAndSetUseOrg cancels the picker
        // and returns null when it is missing, and the branch then returns without setting
        // filters.
        if (HRStringUtils.equals("accountplan", key)) {
            FormulaRuleService ruleService = new FormulaRuleService();
            Date startDate = checkEffDateAndSetUseOrg(event);
            if (startDate == null) {
                return;
            }
            // The filter list is built by FormulaRuleService from the effective date, so the
            // picker lists only plans matching that date.
            List<QFilter> evaPlanFilter = ruleService.getAccountPlanFilter(startDate, "1");
            event.setCustomQFilters(evaPlanFilter);
        } else if (HRStringUtils.equals("accstep", key)) {
            FormulaRuleService ruleService = new FormulaRuleService();
            Date startDate = checkEffDateAndSetUseOrg(event);
            if (startDate == null) {
                return;
            }
            // Steps are filtered by the same effective date, with null passed as the second
            // argument.
            List<QFilter> evaPlanFilter = ruleService.getAccountStepF7Filter(startDate, null, "1");
            event.setCustomQFilters(evaPlanFilter);
        } else if (HRStringUtils.equals("formulaconfig", key) || HRStringUtils.equals("formulaconfigf7", key)) {
            FormulaRuleService ruleService = new FormulaRuleService();
            Date startDate = checkEffDateAndSetUseOrg(event);
            if (startDate == null) {
                return;
            }
            List<QFilter> evaPlanFilter = ruleService.getFormulaConfigFilter(startDate);
            event.setCustomQFilters(evaPlanFilter);
            // Only the multi-select picker gets a close callback; its selections come back through
            // closedCallBack to doFormulaConfigCloseCallback, which adds one row per pick, while
            // the in-row "formulaconfig" field sets its value directly.
            if (HRStringUtils.equals("formulaconfigf7", key)) {
                event.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, key));
            }
        }
    }

    // 检查生效日期，并设置方案使用组织。
    private Date checkEffDateAndSetUseOrg(BeforeF7SelectEvent event) {
        // Returns the scheme's effective date, or null after showing a tip and cancelling the F7
        // when "bsed" is empty.
        Date startDate = this.getModel().getDataEntity().getDate("bsed");
        if (startDate == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "FormulaRuleEdit_0", "wtc-wtp-formplugin"));
            event.setCancel(true);
            return null;
        }
        // The picker's use org is set to the scheme's create org, so choices are limited to that
        // org; the cast assumes the F7 opens as a list form.
        Long org = (Long) this.getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setUseOrgId(org);
        return startDate;
    }

    // 超链接点击事件
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String hyName = event.getFieldName();
        if (HRStringUtils.equals("formulaconfig", hyName)) {
            // The row index from the click event picks the entry row whose formulaconfig primary
            // key opens the "wtp_formulaset" detail view.
            Object id = this.getModel().getEntryEntity("entryentity").get(event.getRowIndex())
                    .getDynamicObject("formulaconfig").getPkValue();
            WTCFormUtils.showDetailView(this.getView(), "wtp_formulaset", id);
        }
    }

    // 值变更事件
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String evtKey = args.getProperty().getName();
        // Any change of a row's step renumbers every row, because a row's order depends on how
        // many rows of the same step come before it.
        if (HRStringUtils.equals("accstep", evtKey)) {
            adjustExecSortAutomatically();
        } else if (HRStringUtils.equals(evtKey, "bsed") || HRStringUtils.equals(evtKey, "bsled")) {
            DynamicObject dy = getModel().getDataEntity();
            Date bsed = dy.getDate("bsed");
            if (bsed == null) {
                return;
            }
            Date bsled;
            // An empty "bsled" means open-ended and is replaced by WTCDateUtils.getMaxEndDate(),
            // so a plan must also end on that maximum date to be kept.
            bsled = dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled");
            DynamicObject accountPlanDy = dy.getDynamicObject("accountplan");
            if (null == accountPlanDy) {
                return;
            }
            Date startDate = accountPlanDy.getDate("firstbsed");
            Date endDate = accountPlanDy.getDate("bsled");

            // The plan is cleared when its "firstbsed" falls after the scheme's "bsed" or its
            // "bsled" falls before the scheme's end; for example, a plan starting later than the
            // scheme's start date is removed and the field is refreshed.
            if (startDate.compareTo(bsed) > 0 || endDate.compareTo(bsled) < 0) {
                dy.set("accountplan", null);
                this.getView().updateView("accountplan");
            }
        }
    }

    /**
     * 按分录中各算步的出现顺序，重新计算步骤内执行顺序。
     */
    private void adjustExecSortAutomatically() {
        // 当前分录中，每个算步的最大 公式执行顺序
        Map<String, Integer> existedExecOrders = new HashMap<>(16);
        // Rows are numbered by position using one running counter per step id; for steps A, B, A
        // and an empty row, the result is orders 1, 1, 2, 0 and texts "A-1", "B-1", "A-2" and
        // null.
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int i = 0; i < collection.size(); i++) {
            DynamicObject accountStep = collection.get(i).getDynamicObject("accstep");
            if (null != accountStep) {
                String stepId = accountStep.getString("id");
                // getOrDefault starts each step's counter at 1 on its first row.
                int existedExecOrder = existedExecOrders.getOrDefault(stepId, 0) + 1;
                existedExecOrders.put(stepId, existedExecOrder);
                collection.get(i).set("execorder", existedExecOrder);
                collection.get(i).set("execordertext", String.format("%s-%d", accountStep.getString("name"), existedExecOrder));
            } else {
                collection.get(i).set("execorder", 0);
                collection.get(i).set("execordertext", null);
            }
        }
        this.getModel().getDataEntity(true).set("entryentity", collection);
        this.getModel().getDataEntity().set("entryentity", collection);
        this.getView().updateView("entryentity");
    }

    // 工具栏操作按钮事件
    @Override
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        // Each case only opens a picker, dialog or confirm box; the matching callbacks later
        // change the rows.
        AbstractOperate op = (AbstractOperate) event.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            // Adding entries clicks the hidden multi-select formula config picker, and the
            // selected records come back as new rows in doFormulaConfigCloseCallback.
            case "addentry":
                BasedataEdit formulaConfig = this.getView().getControl("formulaconfigf7");
                formulaConfig.click();
                break;
            // Sorting first shows a confirmation form, and doExecuteSortOp runs only when that
            // form returns data through the "sort" callback.
            case "sort":
                this.getView().showForm(getSortFormParameter());
                break;
            case "deleteentry":
                // 移除分录
                if (checkSelectedNoData()) {
                    return;
                }
                // The number of selected rows fills the {0} placeholder of the confirm message;
                // the rows are deleted later in confirmCallBack when the user answers Yes.
                int[] selectRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
                this.getView().showConfirm(
                        ResManager.loadKDString("确认移除{0}条分录？", "FormulaRuleEdit_2", "wtc-wtp-formplugin", selectRows.length),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMDELETE", this));
                break;
            // Moves are refused when nothing is selected or when any selected row already sits at
            // the edge it would move past.
            case "moveentryup":
                if (checkSelectedNoData() || checkSelectedFirstOrLastLine(true)) {
                    return;
                }
                doExecuteEntryMoveOp(true);
                break;
            case "moveentrydown":
                if (checkSelectedNoData() || checkSelectedFirstOrLastLine(false)) {
                    return;
                }
                doExecuteEntryMoveOp(false);
                break;
            case "moveto":
                if (checkSelectedNoData()) {
                    return;
                }
                int[] selectedRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
                // "Move to" works on exactly one row because the dialog receives and returns a
                // single row index.
                if (selectedRows.length > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("无法同时对多行分录使用“移动至”。请仅选择一行分录。", "FormulaRuleEdit_4", "wtc-wtp-formplugin"));
                    return;
                }
                this.getView().showForm(getExecOrderMoveToFormParameter(selectedRows[0]));
                break;
            default:
                break;
        }
    }

    /**
     * 校验当前选中的 分录是否存在，未选中 返回true；选中 返回false。
     */
    private boolean checkSelectedNoData() {
        // An empty selection shows a tip and returns true, so the caller stops.
        int[] selectedRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
        if (selectedRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "FormulaRuleEdit_3", "wtc-wtp-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 上移时选中行包含首行、或下移时选中行包含末行，提示并返回true。
     */
    private boolean checkSelectedFirstOrLastLine(boolean moveUp) {
        // A single edge row in the selection blocks the whole move; for example, with 5 rows and
        // rows [0, 2] selected, moving up is refused, and moving down is refused if row 4 is
        // selected.
        int[] selectedRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
        int rows = this.getModel().getEntryRowCount("entryentity");
        List<Integer> selectedRowList = new ArrayList<>(selectedRows.length);
        for (int selectedRow : selectedRows) {
            selectedRowList.add(selectedRow);
        }
        if (selectedRowList.contains(0) && moveUp) {
            this.getView().showTipNotification(ResManager.loadKDString("选中行包含首行，无法上移。", "FormulaRuleEdit_8", "wtc-wtp-formplugin"));
            return true;
        }
        if (selectedRowList.contains(rows - 1) && !moveUp) {
            this.getView().showTipNotification(ResManager.loadKDString("选中行包含末行，无法下移。", "FormulaRuleEdit_9", "wtc-wtp-formplugin"));
            return true;
        }
        return false;
    }


    /**
     *
     * @param selectedRowIndex 选中行的索引，从 0 开始。
     */
    private FormShowParameter getExecOrderMoveToFormParameter(int selectedRowIndex) {
        // The dialog is told the valid 1-based target range, minSeq 1 to maxSeq equal to the row
        // count, together with the 0-based selected index; doMoveToCloseCallback later checks the
        // returned "movetoseq" against the same range.
        int rows = this.getModel().getEntryRowCount("entryentity");
        Map<String, Object> params = new HashMap<>(16);
        params.put(SELECTED_ROW, selectedRowIndex);
        params.put("formType", "adjustSeq");
        // With no rows, both bounds become 0.
        params.put("minSeq", rows > 0 ? 1 : 0);
        params.put("maxSeq", rows);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtp_formulaexecseq");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParams(params);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "moveto"));
        formShowParameter.setCaption(ResManager.loadKDString("顺序调整", "FormulaRuleEdit_5", "wtc-wtp-formplugin"));
        return formShowParameter;
    }

    /**
     * 排序优化确认页的打开参数。
     */
    private FormShowParameter getSortFormParameter() {
        // The dialog is opened read-only only to show the message; closedCallBack sorts whenever
        // the "sort" callback returns a non-null map.
        Map<String, Object> params = new HashMap<>(16);
        params.put("formType", "msg");
        params.put("msg", ResManager.loadKDString("公式配置执行后，相同“关联核算步骤”的配置将一并展示，方便阅览和维护。排序优化后，“步骤内执行顺序”不会改变，也不会影响公式的执行顺序。确认执行？", "FormulaRuleEdit_1", "wtc-wtp-formplugin"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtp_formulaexecseq");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "sort"));
        formShowParameter.setCaption(ResManager.loadKDString("排序优化", "FormulaRuleEdit_7", "wtc-wtp-formplugin"));
        return formShowParameter;
    }

    /**
     * 按 算步与算步内序号 进行分录排序。
     */
    private void doExecuteSortOp() {
        // Sorting groups rows by step "number" and orders them by execorder within a step, leaving
        // execorder values unchanged.
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (collection.isEmpty()) {
            return;
        }
        collection.sort((xDy, yDy) -> {
            DynamicObject xStep = xDy.getDynamicObject("accstep");
            DynamicObject yStep = yDy.getDynamicObject("accstep");
            // Rows without a step compare as "" and therefore sort before every row with a step;
            // the comparison is by string, so a number "10" sorts before "9".
            int compare = (xStep != null ? xStep.getString("number") : "").compareTo(yStep != null ? yStep.getString("number") : "");
            return compare != 0 ? compare : Integer.compare(xDy.getInt("execorder"), yDy.getInt("execorder"));
        });
        this.getModel().getDataEntity(true).set("entryentity", collection);
        this.getModel().getDataEntity().set("entryentity", collection);
        this.getView().updateView("entryentity");
    }

    /**
     * 执行分录上移或下移操作。
     *
     * @param moveUp true： 上移； false： 下移。
     */
    private void doExecuteEntryMoveOp(boolean moveUp) {
        // 上移按选中顺序执行，下移按逆序执行。
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // The collection reference is handed to every per-line move, which refills it after each
        // move so later moves see the current order.
        if (collection.isEmpty()) {
            return;
        }

        int[] selectedRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
        if (selectedRows.length == 0) {
            return;
        }

        // Moving down walks the selection from the bottom; with [1, 2] selected, row 2 goes to 3
        // first and then row 1 to 2, so neither selected row swaps with the other.
        if (!moveUp) {
            int[] selectedRowsCopy = new int[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRowsCopy[i] = selectedRows[selectedRows.length - i - 1];
            }
            selectedRows = selectedRowsCopy;
        }

        // The index order here is also passed to resetSelectedRowsState, which shifts each index
        // in the same direction.
        for (int selectedRowIndex : selectedRows) {
            doExecuteEntryMoveOpByLine(selectedRowIndex, collection, moveUp);
        }
        // 页面重新刷新分录后，其数据集合 collections 发生变化。
        getView().updateView("entryentity");

        // 移动分录后，恢复选中行状态。
        resetSelectedRowsState(selectedRows, collection.size(), moveUp);
    }

    /**
     * 移动分录后，恢复选中行状态。
     *
     * @param selectedRowIndexArr 选择行序列
     * @param entrySize           分录集合容量
     * @param moveUp              true： 上移； false： 下移。
     */
    private void resetSelectedRowsState(int[] selectedRowIndexArr, int entrySize, boolean moveUp) {
        // Each index shifts by one in the move direction and edge rows are clamped; for example,
        // moving [1, 3] up reselects [0, 2], and the first entry becomes the focused row.
        int[] resetSelectedRowIndexArr = new int[selectedRowIndexArr.length];
        if (moveUp) {
            for (int i = 0; i < selectedRowIndexArr.length; i++) {
                resetSelectedRowIndexArr[i] = selectedRowIndexArr[i] == 0 ? 0 : (selectedRowIndexArr[i] - 1);
            }
        } else {
            for (int i = 0; i < selectedRowIndexArr.length; i++) {
                resetSelectedRowIndexArr[i] = selectedRowIndexArr[i] == entrySize - 1 ? (entrySize - 1) : (selectedRowIndexArr[i] + 1);
            }
        }
        EntryGrid entryGrid = this.getControl("entryentity");
        // The focus row is taken from the first entry of the shifted array.
        entryGrid.selectRows(resetSelectedRowIndexArr, resetSelectedRowIndexArr[0]);
    }

    /**
     * 对于 公式方案中的算步分录 的选中行，执行上移或下移操作。
     */
    private void doExecuteEntryMoveOpByLine(int selectedRowIndex, DynamicObjectCollection collection, boolean moveUp) {
        // When the neighbouring row has the same step id, the two execorders and texts are swapped
        // as the rows swap, so numbering within the step still follows row position; rows of
        // different steps keep their own orders.
        if (moveUp && selectedRowIndex > 0) {
            DynamicObject curData = collection.get(selectedRowIndex);
            DynamicObject upData = collection.get(selectedRowIndex - 1);
            DynamicObject curStep = curData.getDynamicObject("accstep");
            DynamicObject upStep = upData.getDynamicObject("accstep");

            // A row without a step never swaps orders and only moves.
            if (null != curStep && null != upStep && HRStringUtils.equals(curStep.getString("id"), upStep.getString("id"))) {
                int curOrder = curData.getInt("execorder");
                int upOrder = upData.getInt("execorder");
                curData.set("execorder", upOrder);
                curData.set("execordertext", String.format("%s-%d", upStep.getString("name"), upOrder));
                upData.set("execorder", curOrder);
                upData.set("execordertext", String.format("%s-%d", curStep.getString("name"), curOrder));
            }
            getModel().moveEntryRowUp("entryentity", selectedRowIndex);
        } else if (!moveUp && selectedRowIndex < collection.size() - 1) {
            DynamicObject curData = collection.get(selectedRowIndex);
            DynamicObject downData = collection.get(selectedRowIndex + 1);
            DynamicObject curStep = curData.getDynamicObject("accstep");
            DynamicObject downStep = downData.getDynamicObject("accstep");

            if (null != curStep && null != downStep && HRStringUtils.equals(curStep.getString("id"), downStep.getString("id"))) {
                int curOrder = curData.getInt("execorder");
                int downOrder = downData.getInt("execorder");
                curData.set("execorder", downOrder);
                curData.set("execordertext", String.format("%s-%d", downStep.getString("name"), downOrder));
                downData.set("execorder", curOrder);
                downData.set("execordertext", String.format("%s-%d", curStep.getString("name"), curOrder));
            }
            getModel().moveEntryRowDown("entryentity", selectedRowIndex);
        }
        // 页面重新刷新分录后，其数据集合 collections 发生变化。
        DynamicObjectCollection newCollections = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<DynamicObject> entries = new ArrayList<>(newCollections);
        collection.clear();
        collection.addAll(entries);
    }

    // 分录数据删除时
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        // Entry deletes that do not come from confirmCallBack are cancelled and replaced by a
        // confirm dialog worded for one row; a Yes answer then deletes the grid's selected rows.
        EntryProp entryProp = args.getEntryProp();
        // Unless the "confirm" flag is "true", deleting an entry row is cancelled and a
        // confirmation is shown instead. The flag is "true" only while a confirmed delete runs.
        String confirm = (String) this.getView().getFormShowParameter().getCustomParam("confirm");
        // The check applies only to "entryentity"; deletes on other entries pass through.
        if (!"true".equals(confirm) && null != entryProp && WTCStringUtils.equals("entryentity", entryProp.getName())) {
            this.getView().showConfirm(ResManager.loadKDString("确认移除{0}条分录？", "FormulaRuleEdit_2", "wtc-wtp-formplugin", 1), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMDELETE", this));
            args.setCancel(true);
        }
    }

    /**
     * 分录增加记录时，设置默认算步并重新计算执行顺序。
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs event) {
        // Each new row gets the default step from FormulaRuleConstants.PD_DAFO_1010_S before all
        // rows are renumbered, so new rows are numbered after the existing rows of that step.
        super.afterAddRow(event);
        RowDataEntity[] dataEntities = event.getRowDataEntities();
        for (RowDataEntity dataEntity : dataEntities) {
            this.getModel().setValue("accstep", FormulaRuleConstants.PD_DAFO_1010_S, dataEntity.getRowIndex());
        }
        // Renumbering runs once after all added rows are set, not once per row.
        adjustExecSortAutomatically();
    }

    // 确认对话框事件
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only a Yes answer on the delete confirm callback id removes rows, and it acts on the
        // grid's current selection.
        if (MessageBoxResult.Yes.equals(event.getResult()) && "PAGE_CALL_BACK_FROM_CONFIRMDELETE".equals(event.getCallBackId())) {
            int[] selectedRows = (this.<EntryGrid>getControl("entryentity")).getSelectRows();
            // The flag is set before deleteEntryRows so beforeDeleteRow lets the delete through
            // instead of prompting again.
            this.getView().getFormShowParameter().setCustomParam("confirm", "true");
            this.getView().getModel().deleteEntryRows("entryentity", selectedRows);
            // The flag is removed straight after, so a later delete from any other path asks for
            // confirmation again.
            this.getView().getFormShowParameter().getCustomParams().remove("confirm");
            adjustExecSortAutomatically();
        }
    }

    // 对话框关闭事件
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Dispatches by the action id given when each dialog or picker was opened.
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (HRStringUtils.equals("moveto", actionId)) {
            doMoveToCloseCallback(event);
        } else if (HRStringUtils.equals("sort", actionId)) {
            // A null return leaves the rows unchanged.
            Map<String, Object> returnData = (Map) event.getReturnData();
            if (null != returnData) {
                doExecuteSortOp();
            }
        } else if (HRStringUtils.equals("formulaconfigf7", event.getActionId())) {
            doFormulaConfigCloseCallback(event);
        }
    }

    // 移动至事件关闭回调
    private void doMoveToCloseCallback(ClosedCallBackEvent event) {
        // 来源于“顺序调整”动态表单插件的数据。
        Map<String, Object> returnData = (Map) event.getReturnData();
        // A null return leaves the rows and selection unchanged.
        if (null == returnData) {
            return;
        }

        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

        // 获取选中行索引
        int selectedRowIndex = (int) returnData.get(SELECTED_ROW);
        // The stored index is 0-based while "movetoseq" is a 1-based position, so the selected
        // index is converted to 1-based for comparison.
        int curRowIndex = (selectedRowIndex + 1);

        // 获取选中移动至 行索引
        int moveRowIndex = (int) returnData.get("movetoseq");
        // Targets outside 1 to the row count, or equal to the current position, are ignored.
        if (moveRowIndex <= 0 || moveRowIndex > collection.size() || moveRowIndex == curRowIndex) {
            return;
        }

        // 求向上移动 或 向下移动
        if (moveRowIndex < curRowIndex) {
            // Moves the row one step at a time so same-step order swaps happen on the way; for
            // example, moving position 4 to 2 runs up-moves on indices 3 and 2, leaving the row at
            // index 1.
            for (int i = curRowIndex; i > moveRowIndex; i--) {
                doExecuteEntryMoveOpByLine(i - 1, collection, true);
            }
        } else {
            // Moving position 2 to 4 runs down-moves on indices 1 and 2, leaving the row at index
            // 3.
            for (int i = curRowIndex; i < moveRowIndex; i++) {
                doExecuteEntryMoveOpByLine(i - 1, collection, false);
            }
        }

        getView().updateView("entryentity");

        EntryGrid entryGrid = this.getControl("entryentity");
        // The moved row is reselected at its new 0-based index.
        entryGrid.selectRows(moveRowIndex - 1);
    }


    private void doFormulaConfigCloseCallback(ClosedCallBackEvent event) {
        // An empty or null selection adds nothing.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        for (ListSelectedRow returnDatum : returnData) {
            // Each selected record becomes a new row whose "formulaconfig" is set from that
            // record's primary key.
            int entryRow = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("formulaconfig", returnDatum.getPrimaryKeyValue(), entryRow);
        }
        this.getView().updateView("entryentity");
        // The hidden picker field is cleared so the next selection starts empty.
        this.getModel().setValue("formulaconfigf7", null);
    }
}

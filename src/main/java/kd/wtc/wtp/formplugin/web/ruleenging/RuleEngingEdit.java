/*
 * Drives an embedded rule-list editor whose values are mirrored into its parent policy view. When
 * the "ruleset" custom parameter is "2", binding loads the scene, the policy data and the rule
 * rows, and seeds a RuleOrderTool that keeps the row order in this page's cache. Row operations
 * are checked in beforeDoOperation, carried out in afterDoOperation or in the confirmation
 * callback, and each add, edit or delete rebuilds a JSON policy snapshot under "entryrulelist" in
 * the parent page cache. New and edited rules come back from a modal design form through
 * closedCallBack. Helpers that read or write the parent view therefore need a parent view to
 * exist.
 */
package kd.wtc.wtp.formplugin.web.ruleenging;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.business.ruleenging.RuleOrder;
import kd.wtc.wtp.business.ruleenging.RuleOrderTool;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * @desc 规则引擎设置界面插件
 */
public class RuleEngingEdit extends HRDataBaseEdit implements RuleEngingConstants, HyperLinkClickListener {

    /**
     * Close-callback id for the rule design form; setRuleEngingCache only takes returned data into
     * the rule list when the callback carries this id.
     */
    private static final String CALL_BACK_RULE_PAGE_NEW = "CALL_BACK_RULE_PAGE_NEW";

    /**
     * Key of the boolean "return default" field; when it is true, the default result control's
     * value is put into the cached snapshot as "results".
     */
    private static final String RETRUNDEFAULT = "retrundefault";

    /**
     * Each call passes this page's cache, so the order list built by init is read and changed
     * there by add, move, delete and rewrite.
     */
    private final RuleOrderTool ruleOrderTool = new RuleOrderTool();

    private  DefaultResult getDefaultResult() {
        return (DefaultResult) getControl("defaultresultap");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The rule name column is a hyperlink; hyperLinkClick opens the design form for the
        // clicked row.
        EntryGrid entryGrid = (EntryGrid) getView().getControl("entryrulelist");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 1. 引用/选择高级条件的方式
        if (!isSpecifiedDirectly(getView())) {
            return;
        }
        // 2. 加载规则列表形成记录的顺序
        setAdvconapVisitAndRuleSet();
        initNewData(false);
        initRuleOrderTool();
        // Loading the defaults writes values to the parent model, so its dirty flag is reset;
        // otherwise opening the page would count as an unsaved edit.
        getView().getParentView().getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //控件默认值不支持表单的只读控制，在查看单据时需要同步修改
        String pageState = WTCHisService.isLock(getView().getParentView()) ? "VIEW" : "EDIT";
        getDefaultResult().setPageState(pageState);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        if ("ruleset".equals(propertyName)) {
            // The choice is stored in three places: a shared service cache keyed by the parent
            // page id, the parent page cache, and (below) a service cache key made of the parent's
            // number plus "setruleway".
            RuleEngingService.getCache().put(getView().getParentView().getPageId(), getModel().getValue("ruleset"));
            getView().getParentView().getPageCache().put("ruleset", (String)getModel().getValue("ruleset"));
            String radioGroupField = getModel().getDataEntity().getString("ruleset");
            getView().getParentView().getModel().setValue("setruleway", radioGroupField);

            RuleEngingService.getCache().put(getView().getParentView().getModel().getValue("number") + "setruleway", radioGroupField);

            // "1" only shows the advanced condition panel; "2" hides it and reloads the scene, the
            // policy data and the order tool, because the rule list takes over. Other values
            // change only the caches and "setruleway".
            if ("1".equals(radioGroupField)) {
                getView().getParentView().setVisible(Boolean.TRUE, "advconap");
            } else if ("2".equals(radioGroupField)) {
                getView().getParentView().setVisible(Boolean.FALSE, "advconap");
                initNewData(true);
                initRuleOrderTool();
            }
            // The changes were made on the parent view from this child plugin, so they are pushed
            // to the parent's client explicitly.
            getView().sendFormAction(getView().getParentView());

        } else if (RETRUNDEFAULT.equals(propertyName)) {
            if ((Boolean) getModel().getValue(RETRUNDEFAULT)) {
                String planFlag = (String) getView().getFormShowParameter().getCustomParam("planFlag");
                // The scene is looked up again from the "planFlag" parameter so the default result
                // control offers that scene's result fields; unchecking clears the control.
                DynamicObject sceneDy = RuleEngingHelper.queryScene(Plan.getSceneNumberByPlanFlag(planFlag));
                getDefaultResult().setScene(String.valueOf(sceneDy.getLong("id")));
            } else {
                getDefaultResult().clear();
            }
        } else if ("ruleenable".equals(propertyName)) {
            validateRuleEnable(evt);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

        // Validations cancel the operation before it runs, so afterDoOperation only sees
        // operations that passed them.
        switch (operateKey) {
            case "deleteruleentry":
                validateSelectOneRow(args);
                break;
            case "moveentryup_":
                // Moving needs at most one selected row and a current row that is not already
                // first or last; with no selection the move passes here and moveEntryUp or
                // moveEntryDown then returns early.
                validateSelectRows(args);
                validateMoveUp(args);
                break;
            case "moveentrydown_":
                validateSelectRows(args);
                validateMoveDown(args);
                break;
            case "refreshcache":
                // Refresh is cancelled as a platform operation and only rebuilds the parent-cache
                // snapshot from the current model.
                args.setCancel(true);
                // 将界面和规则列表的数据存入缓存
                setRuleEngingCacheData(getModel());
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            // New and insert both open the design form with no row data; the row is added when the
            // form closes with data.
            case "newrule":
                // 打开规则设计界面
                showRuleDesignTab(null);
                break;
            case "insertruleentry":
                // 打开规则设计界面
                showRuleDesignTab(null);
                break;
            case "deleteruleentry":
                // 删除前确认
                handleDeleteRule();
                break;
            case "moveentryup_":
                moveEntryUp();
                break;
            case "moveentrydown_":
                moveEntryDown();
                break;
            case "save":
                // 保存成功后保存规则关联
                if (args.getOperationResult().isSuccess()) {
                    // After a successful save the rule associations of the saved data are written
                    // as well; a failed save skips this.
                    RuleEngingHelper.saveRuleAssociation(getModel().getDataEntity());
                }
                break;
            default:
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBack = evt.getCallBackId();
        int result = evt.getResult().getValue();
        if (HRStringUtils.equals(callBack, "deleteRuleConfirmCallBack")) {
            if (result == MessageBoxResult.Yes.getValue()) {
                EntryGrid ruleEntry = (EntryGrid) getView().getControl("entryrulelist");
                // The order tool is updated first, while the selected indexes still point at the
                // rows being deleted, and only then are the rows removed; the snapshot is rebuilt
                // last so it matches the remaining rows.
                handleDeleteRuleOrder(ruleEntry.getSelectRows());
                getModel().deleteEntryRows("entryrulelist", ruleEntry.getSelectRows());
                setRuleEngingCacheData(getModel());
            }
        }
    }

    /**
     * 打开规则设计界面的关闭回调
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        //在规则设计单里边形成的数据
        Object returnData = event.getReturnData();
        // A form closed without return data leaves the rule list and the cache untouched.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        setRuleEngingCache(actionId, (Map) returnData);
    }

    /**
     * 更新规则引擎缓存
     * @param actionId 关闭回调Id
     * @param returnData 返回的数据
     */
    private void setRuleEngingCache(String actionId, Map<String, Object> returnData) {
        IDataModel model = getModel();
        // Data from any other callback id is ignored, but the snapshot below is still rebuilt.
        if (HRStringUtils.equals(CALL_BACK_RULE_PAGE_NEW, actionId)) {
            String ruleDesignStr = String.valueOf(returnData.get("ruleDesign"));
            String filterCondition = String.valueOf(returnData.get("conditions"));
            String filterResult = String.valueOf(returnData.get("results"));
            Object descriptionObject = returnData.get("description");
            OrmLocaleValue description = null;
            if (!HRObjectUtils.isEmpty(descriptionObject)) {
                // The description arrives as a Base64 string and is deserialized back into a
                // multilingual value; with no description the row gets null.
                description = (OrmLocaleValue) WTCSerializationUtils.deSerializeFromBase64(String.valueOf(descriptionObject));
            }

            // An empty design string skips the row update and leaves the cached design, condition
            // and result entries in place.
            if (!HRStringUtils.isEmpty(ruleDesignStr)) {
                // 移除规则设计缓存数据和conditionJson(条件)、resultJson(结果)缓存数据
                getPageCache().remove("ruleConfigDy");
                // 已有规则则修改条件/结果，否则新增一行并生成排序
                fillRuleDesignEntryForNew(ruleDesignStr, filterCondition, filterResult, model, description);
                getPageCache().remove("conditionJson");
                getPageCache().remove("resultJson");
            }
        }
        // 刷新规则引擎缓存数据
        setRuleEngingCacheData(model);
    }


    /**
     * 设置规则引擎缓存数据
     * @param model 数据模型
     */
    private void setRuleEngingCacheData(IDataModel model) {
        // results stays null unless "return default" is checked, so the snapshot only carries a
        // default result when the user asked for one.
        String resultJson = null;
        boolean retrunDefault = (Boolean) getModel().getValue(RETRUNDEFAULT);
        if(retrunDefault){
            resultJson = getDefaultResult().getValue();
        }
        DynamicObject pageDy = model.getDataEntity();
        Map<String,Object> policyMap = Maps.newHashMapWithExpectedSize(14);
        // The snapshot is a single policy map: first-match mode, the app id resolved from the
        // form's app, this model's scene and enable flag, the default result and the rule rows.
        policyMap.put("policymode","FirstMatch");
        policyMap.put("bizappid",RuleEngingHelper.queryAppIdByNumber(getView().getFormShowParameter().getAppId()));
        policyMap.put("scene",pageDy.getLong("scene.id"));
        policyMap.put("enable",pageDy.getString("enable"));
        policyMap.put("results",resultJson);
        policyMap.put("defaultresultap",retrunDefault);
        // 使用规则值里的条件和结果
        policyMap.put("rostercondition", "");
        policyMap.put("rosterresult", "");

        // 规则值
        DynamicObjectCollection entryRuleDys = model.getEntryEntity("entryrulelist");
        List<Map<String, Object>> entryRuleList = Lists.newArrayListWithExpectedSize(entryRuleDys.size());
        // Rows are written in grid order with their "ruleorder" values; the entity field
        // "ruledescript" is stored under the key "ruledescription".
        for (DynamicObject entryRuleDy : entryRuleDys) {
            Map<String, Object> entryRuleMap = Maps.newHashMapWithExpectedSize(8);
            entryRuleMap.put("id", entryRuleDy.get("id"));
            entryRuleMap.put("rulename", entryRuleDy.getString("rulename"));
            entryRuleMap.put("rulenumber", entryRuleDy.getString("rulenumber"));
            entryRuleMap.put("ruleorder", entryRuleDy.getInt("ruleorder"));
            entryRuleMap.put("ruleenable", entryRuleDy.getBoolean("ruleenable"));
            entryRuleMap.put("filtercondition", entryRuleDy.getString("filtercondition"));
            entryRuleMap.put("filterresult", entryRuleDy.getString("filterresult"));
            entryRuleMap.put("ruledescription", entryRuleDy.getString("ruledescript"));
            entryRuleList.add(entryRuleMap);
        }
        policyMap.put("entryrulelist",entryRuleList);
        // 目前只有当前组织
        Map<String, Object> entryBuMap = Maps.newLinkedHashMapWithExpectedSize(2);
        // The business unit list has exactly one entry: the parent's creating organization, with
        // subordinate units included.
        Long createOrgId = getView().getParentView().getModel().getDataEntity().getLong("createorg.id");
        entryBuMap.put("entitybu", createOrgId);
        entryBuMap.put("containssub", Boolean.TRUE);
        List<Map<String, Object>> entryBuList = Collections.singletonList(entryBuMap);
        policyMap.put("entrybulist", entryBuList);
        IPageCache pageCache = getView().getParentView().getPageCache();
        // The parent page cache key "entryrulelist" is overwritten on every rebuild, so it always
        // holds only the latest snapshot.
        pageCache.put("entryrulelist", JSONArray.toJSONString(policyMap));
    }

    /**
     * 显示规则设计界面
     */
    private void showRuleDesignTab(Map<String,Object> policyMap) {
        Date startDate = null;
		IFormView parentView = getView().getParentView();
		// An effective date ("bsed") on the parent is required because it is passed to the design
		// form; without it a tip is shown on the parent and nothing opens.
		if (parentView != null) {
			startDate = parentView.getModel().getDataEntity().getDate("bsed");
			if (startDate == null) {
				parentView.showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "RuleEngingEdit_0", "wtc-wtp-formplugin", new Object[0]));
			    getView().sendFormAction(parentView);
			    return;
			}
		}

        BillShowParameter fsp = new BillShowParameter();
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("rule_design_edit", Boolean.FALSE);
        fsp.setCustomParams(params);
        // 关闭事件
        fsp.setCloseCallBack(new CloseCallBack(this, CALL_BACK_RULE_PAGE_NEW));
        // 场景
        fsp.setCustomParam("sceneid", getModel().getDataEntity().get("scene.id"));
        // 策略
        fsp.setCustomParam("policyid", getModel().getDataEntity().get("policyid"));
        // 规则列表（工具类顺序）
        fsp.setCustomParam("entryrulelist", policyMap);
        // 规则设计页面
        fsp.setFormId("wtp_ruleengingset");
        boolean isLock = WTCHisService.isLock(getView().getParentView());
        // The lock state is passed on so the design form can open read-only for locked history
        // records.
        fsp.setCustomParam("isLock", isLock);
        // 生效日期
        fsp.setCustomParam("bsed", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        // 识别是哪个方案
        fsp.setCustomParam("planFlag",getView().getFormShowParameter().getCustomParam("planFlag"));
        //指定父界面id
        fsp.setParentPageId(getView().getPageId());
        //指定新页面id
        fsp.setPageId(WTCStringUtils.joinStr(getView().getPageId(), "_", "page_id_new_rule", "_", String.valueOf(DB.genGlobalLongId())));
        //弹出方式
        fsp.setCaption(ResManager.loadKDString("新增规则", "RuleEngingEdit_1", "wtc-wtp-formplugin", new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        OpenStyle openStyle = fsp.getOpenStyle();
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setWidth("1500px");
        // The dialog is modal with a fixed width of 1500px.
        openStyle.setInlineStyleCss(inlineStyleCss);

        getView().showForm(fsp);
    }

    /**
     * 填充规则设计界面数据(新增时使用)
     * @param ruleDesignStr 规则设计
     * @param filterCondition 条件
     * @param filterResult 结果
     * @param model 数据
     */
    private void fillRuleDesignEntryForNew(String ruleDesignStr, String filterCondition, String filterResult, IDataModel model, OrmLocaleValue description) {
        // Model events are suppressed while rows are filled in, and the grid is refreshed once at
        // the end.
        model.beginInit();
        DynamicObject ruleDesignDy = RuleEngingService.parseDynamicObjectJson(ruleDesignStr, "brm_ruledesign");
        Object number = JSON.parseObject(ruleDesignStr, Map.class).get("number");
        DynamicObjectCollection entryDys = getModel().getEntryEntity("entryrulelist");
        // The returned design's "number" is matched against "rulenumber" on the existing rows; a
        // match means the rule was edited, otherwise it is new.
        List<DynamicObject> modifyEntryList = entryDys.stream().filter(entryDy -> {
            return HRObjectUtils.equals(entryDy.get("rulenumber"), number);
        }).collect(Collectors.toList());
        if (!modifyEntryList.isEmpty()) {
            // Only the first matching row is updated; its order is left as it is.
            DynamicObject modifyEntryDy = modifyEntryList.get(0);
            modifyEntryDy.set("rulenumber", ruleDesignDy.get("number"));
            modifyEntryDy.set("rulename", ruleDesignDy.get("name"));
            modifyEntryDy.set("filtercondition", filterCondition);
            modifyEntryDy.set("filterresult", filterResult);
            modifyEntryDy.set("ruledescript", description);
            modifyEntryDy.set("filterconditionpreview", RulePreviewUtil.getConditionPreviewStr(filterCondition));
            modifyEntryDy.set("filterresultpreview", RulePreviewUtil.getResultPreviewStr(filterResult));
        } else {
            // The row count is read before the row is added, so it is the index of the new row
            // when rows are appended; e.g. with 3 rows the new one is index 3 and gets its order
            // from the tool.
            int count = model.getEntryRowCount("entryrulelist");
            genRuleEntryListData(filterCondition, filterResult, ruleDesignDy, 0, description);
            handleNewRowOrder(count);
        }
        model.endInit();
        getView().updateView("entryrulelist");

    }

    /**
     * 生成规则值数据
     * @param filterCondition 条件数据
     * @param filterResult 结果数据
     * @param ruleDesignDy 规则设计数据
     * @param row 目标entryRowEntity行索引
     * @param description 规则描述
     */
    private void genRuleEntryListData(String filterCondition, String filterResult, DynamicObject ruleDesignDy, int row, OrmLocaleValue description) {
        // Nested beginInit/endInit pairs are used here and in the caller, so setting values fires
        // no change events.
        AbstractFormDataModel dataModel = (AbstractFormDataModel) getModel();
        dataModel.beginInit();
        TableValueSetter vs = new TableValueSetter();
        TableValueSetter tableValueSetter = vs.addRow();
        // Row 0 refers to the only row in this setter, not to a grid index; the grid position is
        // chosen by batchCreateNewEntryRow.
        tableValueSetter.set("rulenumber", ruleDesignDy.get("number"), row);
        tableValueSetter.set("rulename", ruleDesignDy.get("name"), row);
        tableValueSetter.set("filtercondition", filterCondition, row);
        tableValueSetter.set("filterresult", filterResult, row);
        tableValueSetter.set("ruledescript", description, row);
        tableValueSetter.set("filterconditionpreview", RulePreviewUtil.getConditionPreviewStr(filterCondition), row);
        tableValueSetter.set("filterresultpreview", RulePreviewUtil.getResultPreviewStr(filterResult), row);
        dataModel.batchCreateNewEntryRow("entryrulelist", vs);
        dataModel.endInit();
        getView().updateView("entryrulelist");
    }

    /**
     * 处理新增行的序号
     * @param count 新行索引
     */
    private void handleNewRowOrder(int count) {
        // The tool records the new row in the page cache and returns its order, which is then
        // written to the row's "ruleorder" field.
        int newRowOrder = ruleOrderTool.addNewRuleOrder(getModel().getEntryRowEntity("entryrulelist",count), getPageCache());
        getModel().setValue("ruleorder", newRowOrder, count);
    }

    /**
     * 删除规则
     */
    private void handleDeleteRule() {
        // The callback id must match the one checked in confirmCallBack, or the deletion never
        // happens.
        ConfirmCallBackListener confirmListener = new ConfirmCallBackListener(
                "deleteRuleConfirmCallBack", this);
        getView().showConfirm(ResManager.loadKDString("删除规则后将无法恢复，确认删除？", "RuleEngingEdit_2", "wtc-wtp-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmListener);
    }

    /**
     * 点击“下移”表格操作
     */
    private void moveEntryDown() {
        EntryGrid ruleEntry = (EntryGrid) getView().getControl("entryrulelist");
        if (ruleEntry.getSelectRows().length == 0) {
            return;
        }
        // Runs after the move operation and passes the tool the index one above the current row;
        // e.g. current row 4 gives 3. The grid's order column is then rewritten from the tool.
        int currentRow = getModel().getEntryCurrentRowIndex("entryrulelist");
        ruleOrderTool.moveDownRuleOrder(currentRow - 1, getPageCache());
        reWriteEntryOrder();
    }

    /**
     * 移动上移
     */
    private void moveEntryUp() {
        EntryGrid ruleEntry = (EntryGrid) getView().getControl("entryrulelist");
        if (ruleEntry.getSelectRows().length == 0) {
            return;
        }
        // Runs after the move operation and passes the tool the index one below the current row;
        // e.g. current row 2 gives 3.
        int currentRow = getModel().getEntryCurrentRowIndex("entryrulelist");
        ruleOrderTool.moveUpRuleOrder(currentRow + 1, getPageCache());
        reWriteEntryOrder();
    }

    /**
     *  重新写入规则值序号数据
     */
    private void reWriteEntryOrder() {
        // Orders are written by position: the tool's list element i goes to grid row i, so the
        // list is expected to match the grid rows one to one.
        ArrayList<RuleOrder> ruleOrders = ruleOrderTool.getEntryRowList(getPageCache());
        int index = 0;
        for (RuleOrder ruleOrder : ruleOrders) {
            getModel().setValue("ruleorder", ruleOrder.getOrder(), index++);
        }
    }

    /**
     * 处理删除规则工具删除顺序
     * @param selectedRows 被选中数组
     */
    private void handleDeleteRuleOrder(int[] selectedRows) {
        // Selected rows are passed as grid indexes, before the rows themselves are deleted.
        ruleOrderTool.deleteRuleOrder(selectedRows, getPageCache());
    }

    /**
     * 初始化新数据
     * @param isChange 是否为选择高级条件引入
     */
    private void initNewData(boolean isChange){
        // Loading the scene comes first and throws if no scene is configured, so nothing else is
        // initialised in that case.
        initSceneData();
        FormShowParameter parameter = getView().getParentView().getFormShowParameter();
        OperationStatus status = parameter.getStatus();
        Object fromPage = parameter.getCustomParam("fromPage");
        Boolean isCopy = (Boolean)parameter.getCustomParam("iscopy");
        // Only a plain new record (ADDNEW, not opened from history or revise, and "iscopy" present
        // and false) just gets a generated number and name. Any other case, a missing "iscopy"
        // included, loads the existing view data and rebuilds the snapshot.
        if (OperationStatus.ADDNEW.equals(status) && !"fromHisAction".equals(fromPage) && !"revise".equals(fromPage) && isCopy != null && Boolean.TRUE.equals(!isCopy)){
            RuleEngingService.setPolicyNumberAndName(getView().getModel());
        } else {
            RuleEngingService.initViewAndEidtData(getView(), getDefaultResult());
            setRuleEngingCacheData(getModel());
            // When the rule mode is switched to "2" on an existing record, a number and name are
            // set as well after the data load.
            if (isChange){
                RuleEngingService.setPolicyNumberAndName(getView().getModel());
            }
        }
    }

    /**
     * 初始化规则次序工具
     */
    private void initRuleOrderTool(){
        // Seeds the order tool from the rows currently in the model; it must run after the rows
        // are loaded, or later moves and inserts work on a stale order list.
        ruleOrderTool.init(getModel().getEntryEntity("entryrulelist"), getPageCache());
        getModel().setValue("policyid", getView().getFormShowParameter().getCustomParam("policy"));
    }

    /**
     * 获取页面参数：直接输入 or 选择高级条件引入
     * @param view 策略视图
     * @return true: 直接输入 false: 选择高级条件引入
     */
    private boolean isSpecifiedDirectly(IFormView view){
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // When the parameter is present, the parent's "setruleway" and the number-keyed service
        // cache are set from it as a side effect of this check.
        String ruleSet = (String) getView().getFormShowParameter().getCustomParam("ruleset");
        if(!HRStringUtils.isEmpty(ruleSet)){
            view.getParentView().getModel().setValue("setruleway", ruleSet);
            RuleEngingService.getCache().put(getView().getParentView().getModel().getValue("number") + "setruleway", ruleSet);
        }
        return "2".equals(ruleSet);
    }

    /**
     * 获取页面参数，设置高级条件输入区域可见
     */
    private void setAdvconapVisitAndRuleSet(){
        String ruleSet = (String)getView().getFormShowParameter().getCustomParam("ruleset");
        // Values other than "1" or "2" change nothing; beforeBindData only calls this when the
        // value is "2".
        if("1".equals(ruleSet)){
            getView().getParentView().setVisible(Boolean.TRUE,"advconap");
            getView().getModel().setValue("ruleset", ruleSet);
        }else if("2".equals(ruleSet)){
            getView().getParentView().setVisible(Boolean.FALSE,"advconap");
            getView().getModel().setValue("ruleset", ruleSet);
        }
    }

    /**
     * 校验页面选中行至少为一行
     * @param args 操作参数
     */
    private void validateSelectOneRow(BeforeDoOperationEventArgs args) {
        EntryGrid ruleEntry = (EntryGrid) getView().getControl("entryrulelist");
        // Delete needs at least one selected row; several rows may be deleted at once.
        if (ruleEntry.getSelectRows().length == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "RuleEngingEdit_3", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 校验页面选中行最多为一行
     * @param args 操作参数
     */
    private void validateSelectRows(BeforeDoOperationEventArgs args) {
        EntryGrid ruleEntry = (EntryGrid) getView().getControl("entryrulelist");
        // Moves allow at most one selected row, since only the current row index is used.
        if (ruleEntry.getSelectRows().length > 1) {
            getView().showTipNotification(ResManager.loadKDString("只能对选中的一行进行该操作。", "RuleEngingEdit_4", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 校验是否可以上移
     * @param args 操作参数
     */
    private void validateMoveUp(BeforeDoOperationEventArgs args) {
        int currentIndex = getModel().getEntryCurrentRowIndex("entryrulelist");
        // The first row cannot move up; the operation is cancelled silently, with no tip.
        if (currentIndex == 0) {
            args.setCancel(true);
        }
    }

    /**
     * 校验是否可以下移
     * @param args 操作参数
     */
    private void validateMoveDown(BeforeDoOperationEventArgs args) {
        int currentIndex = getModel().getEntryCurrentRowIndex("entryrulelist");
        // The last row cannot move down; e.g. with 5 rows index 4 is cancelled.
        if (currentIndex == getModel().getEntryRowCount("entryrulelist") - 1) {
            args.setCancel(true);
        }
    }

    /**
     * 初始化场景信息
     */
    private void initSceneData(){
        FormShowParameter parameter = getView().getFormShowParameter();
        IDataModel model = getView().getModel();
        String planFlag = (String) parameter.getCustomParam("planFlag");
        String sceneNumber = Plan.getSceneNumberByPlanFlag(planFlag);
        // A missing scene number and a scene number with no matching scene record both raise the
        // same "no configured scene" error.
        if (sceneNumber != null && !sceneNumber.isEmpty()) {
            DynamicObject sceneDy = RuleEngingHelper.queryScene(sceneNumber);
            if (sceneDy == null) {
                throw new KDException(ErrorCode.of("500", "wtp", "wtc_wtp_formplugin", ResManager.loadKDString("未获取到配置的场景", "RuleEngingEdit_5", "wtc-wtp-formplugin", new Object[0])), new Object[]{new Object()});
            }
            // The scene goes into the model and into the default result control, so default
            // results are built against the same scene.
            model.setValue("scene", sceneDy);
            ((DefaultResult) getView().getControl("defaultresultap")).setScene(String.valueOf(sceneDy.getLong("id")));
        } else {
            throw new KDException(ErrorCode.of("500", "wtp", "wtc_wtp_formplugin", ResManager.loadKDString("未获取到配置的场景", "RuleEngingEdit_5", "wtc-wtp-formplugin", new Object[0])), new Object[]{new Object()});
        }
    }

    /**
     * 超链接事件处理
     * @param event 超链接事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        if ("rulename".equals(fieldName)) {
            // The clicked row's fields are turned into a map and passed to the design form, which
            // opens it to edit that rule.
            Map<String, Object> stringObjectMap = HRDynamicObjectUtils.convertDynamicObjectToMap(getModel().getEntryEntity("entryrulelist").get(event.getRowIndex()));
            showRuleDesignTab(stringObjectMap);
        }

    }

    /**
     * 校验规则引擎使用状态
     * @param evt 修改参数
     */
    private void validateRuleEnable(PropertyChangedArgs evt) {
        // Only the first change in the set is checked.
        ChangeData changeSet = evt.getChangeSet()[0];
        boolean enable = Boolean.parseBoolean(String.valueOf(changeSet.getNewValue()));
        // 使用状态给false时需要校验是否有至少一条“使用状态”为开启状态。
        if (!enable) {
            DynamicObjectCollection entryDys = getModel().getEntryEntity("entryrulelist");
            // The model already holds the new value, so a count of zero means the row just
            // switched off was the last enabled one; e.g. with two enabled rows, switching off one
            // leaves 1 and is kept, switching off the other leaves 0 and is undone.
            long count = entryDys.stream().filter(entryDy -> entryDy.getBoolean("ruleenable")).count();
            if (count == 0) {
                getView().showTipNotification(ResManager.loadKDString("请确保至少有一条“使用状态”为开启状态。", "RuleEngingEdit_6", "wtc-wtp-formplugin", new Object[0]));
                // The old value is written back to the row that changed, and the user sees the
                // tip.
                getModel().setValue("ruleenable", changeSet.getOldValue(), changeSet.getRowIndex());
            }
        }

    }

}

/*
 * Edits a coordination configuration. Each type in CoordinationConfTypeEnums appears as a tree
 * node and owns one policy: a list of ordered rules plus an optional default result. The page
 * cache holds one JSON policy map per type code. These maps are filled from the stored policies in
 * beforeBindData, and genPolicyMap rewrites the current one from the visible grid entryentityshow
 * and the defaultresultap control whenever the user leaves a tab or saves; the cache key curr_type
 * names the tab being edited. Saving hands the cached maps to the operation as option variables
 * and tops up entryentity so each type has a row. Rule rows come back from the modal
 * wtp_coordinationengine form and applying organisations from the customorg picker, both through
 * closedCallBack; the coordinationConfInit flag limits the binding setup to one run until a
 * successful save clears it.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.coordination.CoordinationConfTreeService;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

/**
 * @ClassName CoordinationConfEdit
 * @Description 协调规则配置
 */
public class CoordinationConfEdit extends HRDataBaseEdit implements TreeNodeClickListener,
    SearchEnterListener, BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Control that edits the default result of the current tab; its value is the JSON string that
     * genPolicyMap validates and caches as "results".
     */
    private DefaultResult getDefaultResult() {
        return this.getControl("defaultresultap");
    }

    /**
     * Tree with one node per configuration type; node ids are the type codes, which are also the
     * page cache keys of the per-type policy maps.
     */
    private TreeView getTreeView() {
        return this.getControl("treeviewap");
    }

    /**
     * Wires every handler this plugin implements. The customorg picker listener is what lets the
     * addapplyorg operation open a filtered organisation list whose close callback fills
     * applyentryentity.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 监听树视图的节点点击
        this.getTreeView().addTreeNodeClickListener(this);
        // 监听搜索控件
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        // 监听工具栏
        Toolbar toolbar = this.getControl("advcontoolbarap");
        toolbar.addItemClickListener(this);
        // 订阅人员过滤
        BasedataEdit msgSubscriber = this.getControl("msgsubscriber");
        msgSubscriber.addBeforeF7SelectListener(this);
        // 规则点击
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentityshow");
        entryGrid.addHyperClickListener(this);
        // 当前申请组织
        BasedataEdit basedataEdit = this.getControl("customorg");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * For save, submit and submitandaudit, the current tab is validated and cached before anything
     * is sent, so the option variables carry the latest edits of the open tab, not only those of
     * tabs already left.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "submitandaudit":
                // 校验界面返回数据
                if (validatePolicyData()) {
                    args.setCancel(true);
                    return;
                }
                //保存缓存的响应数据
                IPageCache pageCache = this.getView().getPageCache();
                Map<String, String> cache = pageCache.getAll();
                for (CoordinationConfTypeEnums value : CoordinationConfTypeEnums.values()) {
                    String cacheKey = value.getCode();
                    if (cache.containsKey(cacheKey)) {
                        operate.getOption().setVariableValue(cacheKey, pageCache.get(cacheKey));
                    }
                }
                operate.getOption().setVariableValue("list", "false");
                //增加行
                DynamicObjectCollection existsEntryDys = this.getModel().getEntryEntity("entryentity");
                List<String> existsTypeList = existsEntryDys.size() == 0
                        ? Lists.newArrayListWithExpectedSize(0)
                        : existsEntryDys.stream().map(existsEntryDy -> existsEntryDy.getString("type"))
                        .collect(Collectors.toList());
                List<String> typeCodeList = Arrays.stream(CoordinationConfTypeEnums.values())
                    .filter(value -> !existsTypeList.contains(value.getCode()))
                    .map(CoordinationConfTypeEnums::getCode).collect(Collectors.toList());
                this.addEntryRow(typeCodeList);
                break;
            default:
                break;
        }
    }

    /**
     * After a successful save-type operation, removing the init flag lets the next binding rebuild
     * the tree, cache and grid from the saved data.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "submitandaudit":
                if (args.getOperationResult() != null
                    && args.getOperationResult().isSuccess()) {
                    // 清除初始化标识，刷新界面时重新初始化
                    this.getPageCache().remove("coordinationConfInit");
                    this.getView().updateView();
                }
                break;
            // Clearing customorg and clicking it opens the organisation picker, which
            // beforeF7Select narrows and links to the addapplyorg close callback.
            case "addapplyorg":
                this.getModel().setValue("customorg", null);
                BasedataEdit basedataEdit = this.getControl("customorg");
                basedataEdit.click();
                break;
            default:
                break;
        }

        // Runs after every successful operation, not only the ones above, so the default result
        // control follows the lock state reported by WTCHisService.
        if (args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            String pageState = WTCHisService.isLock(this.getView()) ? "VIEW" : "EDIT";
            // 刷新默认结果值页面状态
            this.getDefaultResult().setPageState(pageState);
        }
    }

    /**
     * 增加行
     *
     * @param addTypeList
     */
    private void addEntryRow(List<String> addTypeList) {
        // The rows are created in one batch between beginInit and endInit, and each new row is
        // then explicitly marked business-changed with change flags {1}; beforeClosed later clears
        // that flag again for entryentity rows.
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        // 表格值容器初始化
        TableValueSetter vs = new TableValueSetter();
        // id生成
        long[] idArray = DB.genGlobalLongIds(addTypeList.size());
        for (int i = 0; i < addTypeList.size(); i++) {
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("id", idArray[i], i);
            tableValueSetter.set("type", addTypeList.get(i), i);
            // "A" is the same default that refreshRuleEngineData falls back to when a row has no
            // nomatchrules value.
            tableValueSetter.set("nomatchrules", "A", i);
        }
        int[] newEntryRows = dataModel.batchCreateNewEntryRow("entryentity", vs);
        for (int row : newEntryRows) {
            DynamicObject entryEntityDy = ((BillModel) this.getModel()).getEntryEntity("entryentity", row);
            entryEntityDy.getDataEntityState().setBizChanged(true);
            entryEntityDy.getDataEntityState().setBizChangeFlags(new long[] {1});
        }
        dataModel.endInit();
        // 刷新界面
        this.getView().updateView("entryentity");
    }

    /**
     * 树视图的节点点击的事件
     *
     * @param evt
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // 点击别处保存缓存
        // 校验界面返回数据
        if (validatePolicyData()) {
            // The current tab failed validation, so the tree focus is moved back to the node of
            // curr_type. curr_type is left unchanged, and the unsaved grid stays on screen for
            // correction.
            TreeView apiTreeView = this.getTreeView();
            CoordinationConfTypeEnums currTypeEnum = CoordinationConfTypeEnums.getEnumByCode(this.getPageCache().get("curr_type"));
            TreeNode typeNode = CoordinationConfTreeService.buildNode(currTypeEnum.getCode(), currTypeEnum.getName(), Boolean.TRUE, false);
            apiTreeView.focusNode(typeNode);
            return;
        }
        // curr_type must change before the refresh, because setting nomatchrulesgroup in
        // refreshRuleEngineData is handled by propertyChanged, which writes into the entryentity
        // row named by curr_type.
        String nodeId = (String) evt.getNodeId();
        this.getPageCache().put("curr_type", nodeId);
        this.refreshRuleEngineData(nodeId);
    }

    /**
     * 校验数据
     *
     * @return
     */
    private boolean validatePolicyData() {
        // Both checks always run. genPolicyMap also writes the current tab into the page cache
        // when it passes, so this call both validates and saves the open tab.
        boolean policyValidateResult = this.genPolicyMap();
        boolean empGroupValidateResult = validateEmpGroup();
        // Inverted on purpose: true means at least one check failed, which is why callers cancel
        // or refocus when it returns true.
        return !policyValidateResult || !empGroupValidateResult;
    }

    /**
     * 人员分组只能选考勤管理的人员组
     *
     * @return
     */
    private boolean validateEmpGroup() {
        // Only the EMPGROUP tab is checked; every other tab passes.
        if (!CoordinationConfTypeEnums.EMPGROUP.getCode().equals(this.getPageCache().get("curr_type"))) {
            return true;
        }
        // Ids of the employee groups that any rule result or the default result points to. A null
        // or empty set means nothing to check.
        Set<Long> resultValueList = getRuleEngineResultValue("hbss_empgroup");
        if (CollectionUtils.isEmpty(resultValueList)) {
            return true;
        }
        HRBaseServiceHelper empGroupServiceHelper = new HRBaseServiceHelper("hbss_empgroup");
        // Only the bussinessfield column is read for the referenced groups. With no rows found,
        // allMatch is true and the check passes.
        DynamicObject[] dys = empGroupServiceHelper.queryOriginalArray("bussinessfield",new QFilter[]{new QFilter("id", "in",resultValueList)});
        // Each referenced group's bussinessfield id must be one of the ids returned by
        // AttFileHelper.getAuthEmpGroupType(); one group outside that set fails the whole tab.
        boolean allMatch = Arrays.stream(dys).allMatch(dy -> AttFileHelper.getAuthEmpGroupType().contains(dy.getLong("bussinessfield")));
        if(!allMatch){
            String kdString = ResManager.loadKDString("请选择所属业务类型为考勤管理的考勤人员组。",
                    "CoordinationConfEdit_3",
                    "wtc-wtp-formplugin",
                    new Object[0]);
            this.getView().showErrorNotification(kdString);
            return false;
        }
        return true;
    }

    /**
     * 获取结果集合
     *
     * @return
     */
    private List<String> getResultList() {
        // Raw result JSON strings of all rule rows, followed by the default result when
        // returndefault is ticked. Entries may be null or empty and are skipped by the caller.
        List<String> resultList = new ArrayList<>();
        // 规则明细中的结果值
        DynamicObjectCollection ruleEngineEntryDys = this.getModel().getEntryEntity("entryentityshow");
        if (ruleEngineEntryDys != null && ruleEngineEntryDys.size() > 0) {
            resultList.addAll(
                    ruleEngineEntryDys.stream().map(dy -> dy.getString("result")).collect(Collectors.toList()));
        }
        boolean returnDefault = (boolean)this.getModel().getValue("returndefault");
        if (returnDefault) {//默认结果
            resultList.add(this.getDefaultResult().getValue());
        }
        return resultList;
    }

    /**
     * 获取结果值的值
     *
     * @param pageId
     * @return
     */
    private Set<Long> getRuleEngineResultValue(String pageId) {
        // An empty list returns null, not an empty set; validateEmpGroup treats both the same
        // through CollectionUtils.isEmpty.
        List<String> resultList = this.getResultList();
        if (resultList.isEmpty()) {
            return null;
        }
        List<String> resultValueList = new ArrayList<>();
        // Each string is a serialised RuleResultInfo holding a list of ResultInfo entries.
        for (String resultStr : resultList) {
            if (HRStringUtils.isEmpty(resultStr)) {
                continue;
            }
            // 结果数据
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultStr, RuleResultInfo.class);
            // 值的数据
            List<ResultInfo> resultInfos = ruleResultInfo.getResultList();
            for (ResultInfo resultInfo : resultInfos) {
                String value = resultInfo.getValue();
                String valueType = resultInfo.getValueType();
                // An entry is used only when its param contains pageId and its value is not empty.
                // Its value is then a comma-separated id list: for value "101,102" the ids 101 and
                // 102 are added.
                if (resultInfo.getParam().contains(pageId) && HRStringUtils.isNotEmpty(value)
                        && "2".equals(valueType)) {//类型为字段类型
                    resultValueList.addAll(Arrays.asList(value.split(",")));
                }
            }
        }
        // Converting to a set removes ids repeated across rules; for example "101,102" in one rule
        // and "102" in another give {101, 102}.
        return  resultValueList.stream().map(Long::valueOf).collect(Collectors.toSet());
    }

    /**
     * 根据点击页签刷新规则引擎
     *
     * @param nodeId
     */
    public void refreshRuleEngineData(String nodeId) {
        // Copies the stored no-match choice of the clicked type into the shared radio field; an
        // empty value is shown as "A".
        DynamicObjectCollection entryDys = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject entryDy : entryDys) {
            if (nodeId.equals(entryDy.getString("type"))) {
                String noMatchRules = entryDy.getString("nomatchrules");
                noMatchRules = HRStringUtils.isEmpty(noMatchRules) ? "A" : noMatchRules;
                this.getModel().setValue("nomatchrulesgroup", noMatchRules);
                break;
            }
        }
        // 清空
        this.getModel().setValue("returndefault", false);
        this.getModel().deleteEntryData("entryentityshow");
        this.getModel().setDataChanged(false);
        // The cached value is JSON written by initRuleDataCache or genPolicyMap. An absent or
        // empty entry leaves policyMap null, so the tab shows no rules and an empty default.
        Map<String, Object> policyMap = JSON.parseObject(this.getPageCache().get(nodeId), Map.class);
        Object defaultResultValue = "";
        if (policyMap != null) {
            defaultResultValue = policyMap.get("results");
            // The default checkbox is ticked exactly when the cached map has a non-null "results".
            this.getModel().setValue("returndefault", defaultResultValue != null);
            List<Map<String, Object>> entryRuleList = (List<Map<String, Object>>)policyMap.get("entryrulelist");
            //设置顺序
            entryRuleList.sort(Comparator.comparingInt((Map map) -> {
                Object ruleOrder = map.get("ruleorder");
                return ruleOrder == null ? 0 : (int)ruleOrder;
            }));
            // Each rule keeps its cached id, so reopening a tab does not create new row ids.
            // Missing fields become the text "null" through String.valueOf.
            for (Map<String, Object> entryRuleMap : entryRuleList) {
                this.genRuleEntryListData(String.valueOf(entryRuleMap.get("rulenumber")), String.valueOf(entryRuleMap.get("rulename")),
                    String.valueOf(entryRuleMap.get("filtercondition")), String.valueOf(entryRuleMap.get("filterresult")), entryRuleMap.get("id"));
            }
        }
        // 刷新默认结果值
        this.refreshDefaultValue(nodeId, defaultResultValue);
    }

    /**
     * 刷新默认结果值
     *
     * @param nodeId
     * @param defaultResultValue
     */
    private void refreshDefaultValue(String nodeId, Object defaultResultValue) {
        // The scene id of the type selects which output and input parameters the default result
        // control offers.
        String sceneId = String.valueOf(CoordinationConfTypeEnums.getEnumByCode(nodeId).getSceneId());
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(8);
        data.put("initing", "true");
        data.put("param", ParamsUtil.getOutputParam(Long.parseLong(sceneId)));
        data.put("valueParam", ParamsUtil.getInputValueParamMap(Long.parseLong(sceneId)));
        // The control is marked not inited and given the new scene before the client update below
        // sends the data for this tab.
        this.getDefaultResult().setInited(Boolean.FALSE);
        this.getDefaultResult().setScene(sceneId);
        // Lower-case "view" or "edit" is what this control's client data carries.
        String pageState = WTCHisService.isLock(this.getView()) ? "view" : "edit";
        data.put("pageState", pageState);
        data.put("hideButton", "true");
        data.put("paramChange", "true");
        data.put("defaultRows", 1);
        // 空值按空字符串处理
        defaultResultValue = defaultResultValue == null ? "" : defaultResultValue;
        data.put("value", String.valueOf(defaultResultValue));
        this.getDefaultResult().setValue(String.valueOf(defaultResultValue));
        // 动态客户端调用defaultresultap的updateData方法
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // Pushes the assembled data to the client side of defaultresultap through its updateData
        // method.
        clientViewProxy.invokeControlMethod("defaultresultap", "updateData", data);
    }

    /**
     * 类型搜索
     *
     * @param searchEnterEvent
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // Blank input and a text that matches no node give the same tip.
        String searchText = searchEnterEvent.getText();
        if (WTCStringUtils.isEmpty(searchText)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("没有更多搜索结果。", "CoordinationConfEdit_1", "wtc-wtp-formplugin", new Object[0]));
            return;
        }
        List<TreeNode> treeNodes = CoordinationConfTreeService.getTreeNodes(this.getView());
        TreeNode searchResultTreeNode = CoordinationConfTreeService.matchNodeText(searchText, treeNodes);
        if (searchResultTreeNode == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("没有更多搜索结果。", "CoordinationConfEdit_1", "wtc-wtp-formplugin", new Object[0]));
            return;
        }
        // Firing the click runs treeNodeClick, so the current tab is validated and cached before
        // the found tab loads; the focus then moves the tree selection to the found node.
        TreeView apiTreeView = this.getTreeView();
        // 点击
        apiTreeView.treeNodeClick(null, searchResultTreeNode.getId());
        // 定位
        apiTreeView.focusNode(searchResultTreeNode);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs only once per initialisation; afterBindData sets the flag and a successful save
        // clears it.
        if ("true".equals(this.getPageCache().get("coordinationConfInit"))){//已经初始化了,不需要再初始化
            return;
        }
        // 初始化树
        CoordinationConfTreeService.reloadApiTreeData(this.getView(), this.getTreeView());
        TreeView apiTreeView = this.getTreeView();
        TreeNode typeNode = CoordinationConfTreeService.buildNode(
            CoordinationConfTypeEnums.EMPGROUP.getCode(), CoordinationConfTypeEnums.EMPGROUP.getName(),
            Boolean.TRUE, false);
        // EMPGROUP is the tab opened first, and curr_type must name it before the refresh below.
        this.getPageCache().put("curr_type", typeNode.getId());
        apiTreeView.focusNode(typeNode);
        //复制时重置组织并清空申请组织
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            // When a copied record is first shown, org is reset to an organisation the user has
            // permission for and the applying organisations are cleared. The "new" cache flag
            // keeps this from repeating on later bindings of the same page.
            Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
            String isFirstInit = this.getPageCache().get("new");
            if (Boolean.TRUE.equals(isCopy) && !"true".equals(isFirstInit)) {
                long orgId = WTCBizDataPermissionServiceImpl.getInstance().getUserHasPerOrgId("wtp_coordinationconf", "wtp");
                this.getModel().setValue("org", orgId);
                this.getPageCache().put("new", "true");
                this.getModel().getEntryEntity("applyentryentity").clear();
            }
        }
        // Cached policy maps from an earlier binding are removed so each tab is rebuilt only from
        // the rows loaded now.
        List<String> typeCodeList =Arrays.stream(CoordinationConfTypeEnums.values()).map(CoordinationConfTypeEnums::getCode).collect(Collectors.toList());
        this.getPageCache().batchRemove(typeCodeList);
        //初始化缓存数据
        DynamicObjectCollection entryDys = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // Fills the page cache with one policy map per entryentity row that references a stored
        // policy; rows without a policy leave their tab uncached.
        for (DynamicObject entryDy : entryDys) {
            this.initRuleDataCache(entryDy);
        }//第一个页签数据
        this.refreshRuleEngineData(typeNode.getId());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Same once-only guard as in beforeBindData; the flag is set at the end of this method.
        if ("true".equals(this.getPageCache().get("coordinationConfInit"))){//已经初始化了,不需要再初始化
            return;
        }

        // 刷新默认结果值页面状态
        String pageState = WTCHisService.isLock(this.getView()) ? "view" : "edit";
        this.getDefaultResult().setPageState(pageState);
        // Sets the empty-field tip of the number control to the localised "请输入" text.
        Map<String, Object>   controlMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object>   itemMap = Maps.newHashMapWithExpectedSize(2);
        controlMap.put("item", itemMap);
        itemMap.put("emptytip",
                new LocaleString(ResManager.loadKDString("请输入", "CoordinationConfEdit_0", "wtc-wtp-formplugin", new Object[0])));
        this.getView().updateControlMetadata("number", controlMap);
        this.getModel().setDataChanged(false);
        //增加行
        DynamicObjectCollection existsEntryDys = this.getModel().getEntryEntity("entryentity");
        List<String> existsTypeList = existsEntryDys.stream().map(existsEntryDy -> existsEntryDy.getString("type"))
                .collect(Collectors.toList());
        List<String> typeCodeList = Arrays.stream(CoordinationConfTypeEnums.values())
                .filter(value -> !existsTypeList.contains(value.getCode()))
                .map(CoordinationConfTypeEnums::getCode).collect(Collectors.toList());
        this.addEntryRow(typeCodeList);
        // A new record starts with its own org as the only applying organisation. It is wrapped in
        // an ArrayList because fillApplyOrgEntry removes items from the list it receives, which a
        // singleton list does not allow.
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            //默认申请组织为当前组织
            this.fillApplyOrgEntry(new ArrayList<>(Collections.singletonList(WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "org"))));
        }
        //设置已初始化标识
        this.getPageCache().put("coordinationConfInit", "true");
    }

    /**
     * 初始化规则引擎缓存数据
     * @param entryDy
     */
    private void initRuleDataCache(DynamicObject entryDy) {
        // 0 means the row references no stored policy, so its tab stays uncached.
        Long policyID = entryDy.getLong("policy");
        if (policyID == 0) {
            return;
        }
        // Starts from the base map of this type, so the current applying organisations and the
        // scene are included.
        Map<String, Object> policyMap = this.genBaseRuleEngineData(entryDy.getString("type"));
        DynamicObject policyDy = RuleEngingHelper
                .queryRuleEngingByPlanId(policyID);
        if (policyDy == null) {
            return;
        }
        policyMap.put("number", policyDy.getString("number"));
        policyMap.put("name", policyDy.getString("name"));
        // The stored policy's id is kept only when editing an existing record. For a new or copied
        // record the row's policy reference is cleared instead, so the cached map carries number
        // and name but no id.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {
            policyMap.put("id", policyDy.getPkValue());
        } else {
            //新增时清空引用的策略
            entryDy.set("policy",null);
        }
        // The stored default result is cached only when its "retrundefault" flag is set; otherwise
        // "results" is absent and the tab shows the default unticked.
        if (policyDy.getBoolean("retrundefault")) {
            policyMap.put("results", policyDy.getString("results"));
        }
        // Rule rows are copied with the same keys genPolicyMap writes, so refreshRuleEngineData
        // reads both kinds of cache entry alike.
        DynamicObjectCollection entryRuleDys = policyDy.getDynamicObjectCollection("entryrulelist");
        List<Map<String, Object>> entryRuleList = Lists.newArrayListWithExpectedSize(entryRuleDys.size());
        for (DynamicObject entryRuleDy : entryRuleDys) {
            Map<String, Object> entryRuleMap = Maps.newHashMapWithExpectedSize(5);
            entryRuleMap.put("id", entryRuleDy.get("id"));
            entryRuleMap.put("rulename", entryRuleDy.getString("rulename"));
            entryRuleMap.put("rulenumber", entryRuleDy.getString("rulenumber"));
            entryRuleMap.put("filtercondition", entryRuleDy.getString("filtercondition"));
            entryRuleMap.put("filterresult", entryRuleDy.getString("filterresult"));
            entryRuleMap.put("ruleorder", entryRuleDy.getInt("ruleorder"));
            entryRuleList.add(entryRuleMap);
        }
        policyMap.put("entryrulelist", entryRuleList);
        // Cached under the type code, the same key the tree node ids use.
        this.getPageCache().put(entryDy.getString("type"), JSON.toJSONString(policyMap));
    }

    /**
     * 初始化规则引擎数据
     * @param type
     * @return
     */
    private Map<String, Object> genBaseRuleEngineData(String type) {
        // Base policy map used when a tab has no cached entry yet, and as the start of each cache
        // built from a stored policy.
        Map<String, Object> policyMap = Maps.newHashMapWithExpectedSize(14);
        policyMap.put("policymode", "FirstMatch");
        // The bizappid comes from looking up the app id of the form's show parameter.
        policyMap.put("bizappid", RuleEngingHelper.queryAppIdByNumber(this.getView().getFormShowParameter().getAppId()));
        policyMap.put("scene", CoordinationConfTypeEnums.getEnumByCode(type).getSceneId());
        policyMap.put("enable", "1");
        policyMap.put("rostercondition", "");
        policyMap.put("rosterresult", "");
        //申请组织
        DynamicObjectCollection applyOrgDys = this.getModel().getEntryEntity("applyentryentity");
        List<Map<String, Object>> entryBuList = Lists.newArrayListWithExpectedSize(applyOrgDys.size());
        for (DynamicObject applyOrgDy : applyOrgDys) {
            long applyOrgId = WTCDynamicObjectUtils.getBaseDataId(applyOrgDy, "applyorg");
            Map<String, Object> entryBuMap = Maps.newLinkedHashMapWithExpectedSize(2);
            entryBuMap.put("entitybu", applyOrgId);
            entryBuMap.put("containssub", Boolean.TRUE);
            entryBuList.add(entryBuMap);
        }
        policyMap.put("entrybulist", entryBuList);
        return policyMap;
    }

    /**
     * 工具栏点击
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operationKey = evt.getOperationKey();
        // Opens an empty engine form; the rule it returns is added as a new row in closedCallBack.
        if ("newrule".equals(operationKey)) {
            this.genShowRuleEngineForm(null);
        }
    }

    /**
     * 传参显示编辑页面
     *
     * @param map 参数
     */
    private void genShowRuleEngineForm(Map<String, Object> map) {
        // Opens the rule editor as a modal form and routes its result to closedCallBack under the
        // action id "curr_type".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_coordinationengine");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The editor opens read-only when WTCHisService reports the record as locked.
        showParameter.setCloseCallBack(new CloseCallBack(this, "curr_type"));
        OperationStatus status = WTCHisService.isLock(this.getView()) ? OperationStatus.VIEW : OperationStatus.EDIT;
        showParameter.setStatus(status);
        Map<String, Object> customParams = showParameter.getCustomParams();
        // The scene of the current tab is always sent; a non-null map adds the fields of an
        // existing rule for editing.
        String sceneId = String.valueOf(CoordinationConfTypeEnums.getEnumByCode(this.getPageCache().get("curr_type")).getSceneId());
        customParams.put("sceneId", sceneId);
        if (map != null) {
            customParams.putAll(map);
        }
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The "curr_type" action carries a map with the keys number, name, condition and result;
        // the "addapplyorg" action carries the rows selected in the organisation list.
        Object returnData = event.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData) && "curr_type".equals(event.getActionId())) {
            // number, name, condition, result;
            Map<String, String> map = (Map<String, String>) returnData;
            String number = map.get("number");
            String name = map.get("name");
            String condition = map.get("condition");
            String result = map.get("result");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentityshow");
            // A returned rule replaces the row with the same shownumber. An empty number never
            // matches, so such a rule is always added as a new row with a fresh global id.
            DynamicObject currentEntryDy = entryEntity.stream().filter(dy ->
                    HRStringUtils.isNotEmpty(number) && number.equals(dy.getString("shownumber")))
                    .findFirst().orElse(null);
            if (currentEntryDy == null) {
                this.genRuleEntryListData(number, name, condition, result, DB.genGlobalLongId());
            } else {
                // The preview columns are rebuilt from the new condition and result through
                // RulePreviewUtil, the same way genRuleEntryListData fills them.
                currentEntryDy.set("shownumber", number);
                currentEntryDy.set("showname", name);
                currentEntryDy.set("condition", condition);
                currentEntryDy.set("result", result);
                currentEntryDy.set("showcondition", RulePreviewUtil.getConditionPreviewStr(condition));
                currentEntryDy.set("showresult", RulePreviewUtil.getResultPreviewStr(result));
                this.getView().updateView("entryentityshow");
            }
        } else if (!HRObjectUtils.isEmpty(returnData) && "addapplyorg".equals(event.getActionId())) {
            // 添加申请组织值
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // Primary keys of the selected organisations, in selection order.
            List<Object> pkIdList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .collect(Collectors.toList());
            // 填充值
            this.fillApplyOrgEntry(pkIdList);
        }
    }

    /**
     * 填充申请组织
     *
     * @param pkIdList
     */
    public void fillApplyOrgEntry(List<Object> pkIdList) {
        //移除分录中已选择的值
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity().getDynamicObjectCollection("applyentryentity");
        // Ids already in applyentryentity are dropped from pkIdList, which changes the caller's
        // list. For example, with org 5 present and [5, 7] selected, only 7 is added.
        List<Long> list = entryEntity.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "applyorg")).collect(Collectors.toList());
        pkIdList.removeIf(list::contains);
        // Nothing to add after removing duplicates.
        if (WTCCollections.isEmpty(pkIdList)) {
            return;
        }
        // 表格值容器初始化
        TableValueSetter tableValueSetter = new TableValueSetter(new String[] {"applyorg"});
        // One applyorg value per row, in the order of pkIdList.
        pkIdList.forEach(pkId -> tableValueSetter.addRow(new Object[] {pkId}));
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        model.beginInit();
        int[] newEntryRows = model.batchCreateNewEntryRow("applyentryentity", tableValueSetter);
        // Same new-row handling as addEntryRow: rows are created inside beginInit/endInit and then
        // marked business-changed.
        for (int row : newEntryRows) {
            DynamicObject entryEntityDy = ((BillModel) this.getModel()).getEntryEntity("applyentryentity", row);
            entryEntityDy.getDataEntityState().setBizChanged(true);
            entryEntityDy.getDataEntityState().setBizChangeFlags(new long[] {1});
        }
        model.endInit();
        // 刷新界面
        this.getView().updateView("applyentryentity");
    }

    /**
     * 保存缓存map并且校验界面返回数据
     *
     * @return true表示校验通过
     */
    private boolean genPolicyMap() {
        // Returns true when the tab is valid, and only then rewrites its cache entry. A failed
        // default-result check leaves the earlier cache untouched.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentityshow");
        String resultJson = null;
        Map<String, Object> policyMap;
        // Keeps any number, name, id and scene already cached for this tab and overwrites only the
        // results and rule list below.
        String policyCacheData = this.getPageCache().get(this.getPageCache().get("curr_type"));
        if (HRStringUtils.isNotEmpty(policyCacheData)) {
            policyMap = JSON.parseObject(policyCacheData, Map.class);
        } else {
            policyMap = this.genBaseRuleEngineData(this.getPageCache().get("curr_type"));
        }
        boolean returnDefault = (boolean) this.getModel().getValue("returndefault");
        // A tab with no rules and no default is cached as an empty string; refreshRuleEngineData
        // then shows it empty.
        if (!returnDefault && entryEntity.size() == 0) {
            this.getPageCache().put(this.getPageCache().get("curr_type"), "");
            return true;
        }
        if (returnDefault) {
            resultJson = this.getDefaultResult().getValue();
            // The default result is checked through RuleEngingService.validDefaultResult, and only
            // an "isSuccess" value that reads as true passes. Otherwise a tip naming the type's
            // code type and name is shown.
            Map<String, Object> map = RuleEngingService.validDefaultResult(resultJson);
            if (!Boolean.parseBoolean(String.valueOf(map.get("isSuccess")))) {
                CoordinationConfTypeEnums confTypeEnums = CoordinationConfTypeEnums.getEnumByCode(this.getPageCache().get("curr_type"));
                this.getView().showTipNotification(
                    String.format(CoordinationKDString.defaultValueErrorTips(), confTypeEnums.getCodeType(), confTypeEnums.getName()));
                return false;
            }
            policyMap.put("results", resultJson);
        } else {
            // An explicit null drops any default cached earlier for this tab, which
            // refreshRuleEngineData reads as the checkbox off.
            policyMap.put("results", null);
        }
        // Records whether the default result was switched on when the tab was cached.
        policyMap.put("defaultresultap", returnDefault);
        //entryrulelist
        DynamicObjectCollection entryRuleDys = this.getModel().getEntryEntity("entryentityshow");
        List<Map<String, Object>> entryRuleList = Lists.newArrayListWithExpectedSize(entryRuleDys.size());
        if (entryEntity.size() > 0) {
            for (int i = 0; i < entryRuleDys.size(); i++) {
                DynamicObject entryRuleDy = entryRuleDys.get(i);
                Map<String, Object> entryRuleMap = Maps.newHashMapWithExpectedSize(5);
                entryRuleMap.put("id", entryRuleDy.get("id"));
                entryRuleMap.put("rulename", entryRuleDy.getString("showname"));
                entryRuleMap.put("rulenumber", entryRuleDy.getString("shownumber"));
                entryRuleMap.put("filtercondition", entryRuleDy.getString("condition"));
                entryRuleMap.put("filterresult", entryRuleDy.getString("result"));
                // The grid position becomes the rule order: the first row gets 0, the second 1,
                // and so on.
                entryRuleMap.put("ruleorder", i);
                entryRuleList.add(entryRuleMap);
            }
        }
        policyMap.put("entryrulelist", entryRuleList);
        //缓存
        this.getPageCache().put(this.getPageCache().get("curr_type"), JSON.toJSONString(policyMap));
        return true;
    }

    /**
     * 填充规则数据
     *
     * @param number
     * @param name
     * @param filterCondition
     * @param filterResult
     * @param id
     */
    private void genRuleEntryListData(String number, String name, String filterCondition, String filterResult, Object id) {
        // Adds one rule row to the grid inside beginInit/endInit and then marks it
        // business-changed, as addEntryRow does.
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        // 表格值容器初始化
        TableValueSetter vs = new TableValueSetter();
        TableValueSetter tableValueSetter = vs.addRow();
        // A null id leaves the id to the model; callers pass the cached id or a newly generated
        // global id.
        if (id != null) {
            tableValueSetter.set("id", id, 0);
        }
        tableValueSetter.set("shownumber", number, 0);
        tableValueSetter.set("showname", name, 0);
        tableValueSetter.set("condition", filterCondition, 0);
        tableValueSetter.set("result", filterResult, 0);
        // The visible columns hold readable previews built by RulePreviewUtil, while condition and
        // result keep the raw JSON passed back to the engine form and to the cache.
        tableValueSetter.set("showcondition", RulePreviewUtil.getConditionPreviewStr(filterCondition), 0);
        tableValueSetter.set("showresult", RulePreviewUtil.getResultPreviewStr(filterResult), 0);
        int[] newEntryRows = dataModel.batchCreateNewEntryRow("entryentityshow", vs);
        for (int row : newEntryRows) {
            DynamicObject entryEntityDy = ((BillModel) this.getModel()).getEntryEntity("entryentityshow", row);
            entryEntityDy.getDataEntityState().setBizChanged(true);
            entryEntityDy.getDataEntityState().setBizChangeFlags(new long[] {1});
        }
        dataModel.endInit();
        this.getView().updateView("entryentityshow");
    }

    /**
     * 选择过滤
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Narrows the two pickers this plugin listens to; other fields are left as they are.
        String name = event.getProperty().getName();
        if ("msgsubscriber".equals(name)) {
            // 订阅人员
            List<QFilter> qFilters = ((ListShowParameter)event.getFormShowParameter()).getListFilterParameter().getQFilters();
            // Subscribers are limited to one fixed consumercloud id and to the four subscribe
            // codes CONFIRM_ENTRY, BECOME_FORMAL, INNER_SHIFT and OUTER_SHIFT.
            qFilters.add(new QFilter("consumercloud.id", "=", "13MN3ZU1+G54"));
            List<String> subscribeList =
                Arrays.stream(SubscribeEnum.values()).filter(subscribeEnum -> SubscribeEnum.CONFIRM_ENTRY == subscribeEnum
                        || SubscribeEnum.BECOME_FORMAL == subscribeEnum || SubscribeEnum.INNER_SHIFT == subscribeEnum
                        || SubscribeEnum.OUTER_SHIFT == subscribeEnum)
                    .map(SubscribeEnum::getCode).collect(Collectors.toList());
            qFilters.add(new QFilter("number", "in", subscribeList));

        } else if ("customorg".equals(name)) {
            // 申请组织
            ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
            // 过滤已添加的申请组织
            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("applyentryentity");
            // Organisations already in applyentryentity are excluded, so the picker offers only
            // new ones; fillApplyOrgEntry also drops duplicates.
            List<Long> sameOrgIds = orgEntity.stream()
                .map(org -> WTCDynamicObjectUtils.getBaseDataId(org, "applyorg"))
                .collect(Collectors.toList());
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(sameOrgIds)) {
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", sameOrgIds));
            }
            // 只取有权限的组织
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "26", "wtp", "wtp_coordinationconf", "47150e89000000ac");
            // Unless the user has permission for all organisations, the list is limited to the
            // ones returned by PermissionServiceHelper.getAllPermOrgs for this app and form.
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", hasPermOrgs));
            }
            // Multiple organisations can be picked, and the result goes to closedCallBack as
            // "addapplyorg" instead of being written into customorg.
            listShowParameter.setMultiSelect(true);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "addapplyorg"));
            // No row is preselected, because customorg was cleared before the click.
            listShowParameter.setSelectedRows(new Object[] {});
        }

    }

    /**
     * 超链接事件
     *
     * @param event
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        if ("shownumber".equals(fieldName)) {
            // Sends the clicked row's raw condition and result to the engine form. The edited rule
            // returns through closedCallBack, where it replaces the row whose shownumber matches
            // the returned number.
            DynamicObject rowData = this.getModel().getEntryEntity("entryentityshow").get(event.getRowIndex());
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            String pageState = WTCHisService.isLock(this.getView()) ? "view" : "edit";
            // 状态
            map.put("status", pageState);
            // 条件
            map.put("condition", rowData.getString("condition"));
            // 结果
            map.put("result", rowData.getString("result"));
            // 名称
            map.put("name", rowData.getString("showname"));
            // 编码
            map.put("number", rowData.getString("shownumber"));
            // Marks the opened engine form as editing an existing rule.
            map.put("edit", "true");
            this.genShowRuleEngineForm(map);
        }
    }
    /**
     * 值改变事件
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // The no-match choice is a single shared field; each change is stored on the entryentity
        // row of the tab named by curr_type.
        String name = args.getProperty().getName();
        if((HRStringUtils.equals("nomatchrulesgroup",name))) {
            DynamicObjectCollection entryDys = this.getModel().getEntryEntity("entryentity");
            for (DynamicObject entryDy : entryDys) {
                if(this.getPageCache().get("curr_type").equals(entryDy.get("type"))){
                    entryDy.set("nomatchrules",this.getModel().getValue("nomatchrulesgroup"));
                }
            }
        }

    }
    /**
     * 关闭前重置修改标识
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Clears the business-changed flag on each entryentity row held in the data entity's local
        // storage, including the rows that addEntryRow marked changed.
        super.beforeClosed(e);
        //关闭前重置entryentity分录的修改标识
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The collection properties of the data entity type are scanned to find entryentity.
        List<ICollectionProperty> collectionProperties = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
        if (WTCCollections.isNotEmpty(collectionProperties)) {
            for (ICollectionProperty collectionProperty : collectionProperties) {
                if("entryentity".equals(collectionProperty.getName())){
                    // The local value is read straight from data storage; when it is null, nothing
                    // is reset.
                    Object localValue = dataEntity.getDataStorage().getLocalValue(collectionProperty);
                    if (null != localValue) {
                        DynamicObjectCollection entryValue = (DynamicObjectCollection)localValue;
                        if ( WTCCollections.isNotEmpty(entryValue)) {
                            for (DynamicObject dynamicObject : entryValue) {
                                dynamicObject.getDataEntityState().setBizChanged(false);
                            }
                        }
                    }
                }
            }
        }
    }
}

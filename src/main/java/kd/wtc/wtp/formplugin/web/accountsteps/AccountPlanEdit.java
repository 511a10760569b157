/*
 * Drives the accounting plan edit page and keeps a custom front-end control ("customcontrolap") in
 * step with the plan's phase rows ("entryentity") and their step rows ("subentryentity"). When
 * data is bound, and when accounttype or accountmode changes, it turns model rows, or a preset
 * default plan, into PhaseVo/StepVo lists and pushes them to the control as an "init" payload. The
 * control calls back through customEvent. Phase add and edit open a modal step picker, and the
 * save-type events rebuild the entry rows from the posted JSON before dealConfirm invokes the real
 * form operation. beforeDoOperation and saveOper use page-cache flags ("sync", "savedata" and the
 * confirmShow key) to route save and confirm through that sync round trip first, then validate
 * phase names and step order. afterDoOperation notifies the control and resets the flags.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.constants.WTCCommonConstants;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.formplugin.web.prompt.PromptCache;
import kd.wtc.wtp.constants.account.AccountConstants;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.RequestVO;
import kd.wtc.wtp.formplugin.web.vo.StepVo;

/**
 * description: 核算方案编辑界面
 *
 */
public class AccountPlanEdit extends HRDataBaseEdit implements AccountConstants {
    private static final Log LOGGER = LogFactory.getLog(AccountPlanEdit.class);
    /**
     * Shared by all instances and bound to "wtp_accountplan". getDefaultPlanData uses it to load
     * the preset default plan by id.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_accountplan");
    private static final String FS_BASEINFO = "fs_baseinfo";
    /**
     * Page-cache key read by dealConfirm, beforeDoOperation and saveOper. When its value is "1"
     * and "sync" is absent, save and confirmchange are diverted so the control's data is synced
     * into the model first.
     */
    private static final String CONFIRMSHOW = "confirmShow";

    /**
     * 基础信息添加可视属性
     */
    private void addVisibleBaseInfo() {
        // Sends a metadata patch to the fs_baseinfo container, with key "cf" holding the createorg
        // and name field keys. afterBindData calls it on every bind, whatever the page status.
        Container container = getControl(FS_BASEINFO);
        List<String> collapseFields = Lists.newArrayListWithExpectedSize(16);
        Map<String, Object> ctl = Maps.newHashMapWithExpectedSize(16);
        collapseFields.add("createorg");
        collapseFields.add("name");
        ctl.put("cf", collapseFields);
        //给控件添加可视属性
        getView().updateControlMetadata(container.getKey(), ctl);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The form's open status picks the init path in the switch below. The lock state from
        // getPageStatus, not this status, decides whether the control opens in view (1) or edit
        // (0) mode.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        Container container = this.getControl(FS_BASEINFO);
        // Custom param from the opener. The value "insertdata_his" makes the page initialise like
        // a new record even when its status is not ADDNEW.
        String option = (String) getView().getFormShowParameter().getCustomParam("option");

        //新建 复制新建 基础信息添加可视属性
        addVisibleBaseInfo();

        // Runs before setAccountModeDisEnable, so an empty accountmode first gets the default
        // here. For history-insert pages it is then overwritten with the stored record's mode.
        showAccountMode();
        //核算方案改核算模式
        setAccountModeDisEnable();
        //如果是数据录入历史记录模块中的历史记录查询界面，则按照新建进行处理
        if (HRStringUtils.equals(option, "insertdata_his")) {
            initDateEnter(container);
        } else {
            // Statuses other than ADDNEW, VIEW and EDIT leave the custom control without an init
            // payload from this method.
            switch (status) {
                case ADDNEW:
                    initDateEnter(container);
                    break;
                case VIEW:
                    // View and edit show the persisted rows, not the default plan, even when the
                    // entry collection is empty. In that case initCustomControl returns without
                    // pushing anything.
                    DynamicObjectCollection collection = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                    initCustomControl(collection, getPageStatus());
                    container.setCollapse(true);
                    break;
                case EDIT:
                    DynamicObjectCollection editCollection = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                    initCustomControl(editCollection, getPageStatus());
                    //锁定时基础信息折叠，否则展开
                    container.setCollapse(getPageStatus() == 1);
                    break;
                default:
                    break;
            }
        }
        // Preset plans hide the bar_modifyhis toolbar item. It is not made visible again for
        // non-preset plans here.
        boolean isSyspreset = getModel().getDataEntity().getBoolean("issyspreset");
        //系统预制
        if (isSyspreset) {
            getView().setVisible(Boolean.FALSE, "bar_modifyhis");
        }
    }

    /**
     * 核算方案编辑，核算模式控制
     */
    private void setAccountModeDisEnable() {
        //根据不同来源页面展示信息
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // String.valueOf turns a missing param into the text "null", so the comparisons below are
        // simply false instead of failing on null.
        String fromPage = String.valueOf(customParams.get("fromPage"));
        //非新增状态，或来自历史新增、预整改时，核算模式不可编辑
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // When true, accountmode is disabled. For example, EDIT status gives true, and ADDNEW
        // opened with fromPage "revise" also gives true. Only ADDNEW from any other page leaves
        // the field enabled.
        Boolean isEnable = !OperationStatus.ADDNEW.equals(status) || "fromHisAction".equals(fromPage) || "revise".equals(fromPage);
        if (isEnable) {
            getView().setEnable(Boolean.FALSE, "accountmode");
        } else {
            getView().setEnable(Boolean.TRUE, "accountmode");
        }
        //如果是历史记录模块插入的数据，则进行赋值
        String hisAction = String.valueOf(customParams.get("his_action"));
        // Both history-insert actions copy accountmode from the record whose boid was passed in.
        // The query runs against this form's own entity id.
        if ("open_insert_data_page".equals(hisAction) || "open_insert_new_data_page".equals(hisAction)) {
            Object boid = customParams.get("boid");
            HRBaseServiceHelper helper = new HRBaseServiceHelper(getView().getFormShowParameter().getFormId());
            DynamicObject accountDy = helper.queryOriginalOne("accountmode", new QFilter("boid", "=", boid));
            getModel().setValue("accountmode", accountDy.getString("accountmode"));
        }
    }

    /**
     * 新建与默认方案录入
     *
     * @param container 容器
     */
    private void initDateEnter(Container container) {
        // Rows already in the model win over the default plan. Only an empty entry collection
        // falls back to getDefaultPlanData.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            // 分录为空时，按核算类型与核算模式加载默认方案
            DynamicObject dynamicObject = getDefaultPlanData();
            if (dynamicObject != null) {
                List<DynamicObject> collection = dynamicObject.getDynamicObjectCollection("entryentity");
                initCustomControl(collection, getPageStatus());
            } else {
                // With no default plan found, an empty phase list is still sent, so the control
                // receives an "init" event with no data.
                setCustomControl(getPageStatus(), new ArrayList<>());
            }
        } else {
            initCustomControl(entryEntity, getPageStatus());
        }
        // New and history-insert pages keep the base info group expanded.
        container.setCollapse(false);
    }

    /**
     * 获取默认的数据
     *
     * @return 预置的默认方案
     */
    private DynamicObject getDefaultPlanData() {
        // Both values are read from the current data entity, so propertyChanged gets the
        // just-changed value when it calls this method.
        String accountType = getModel().getDataEntity().getString("accounttype");
        String accountMode = getModel().getDataEntity().getString("accountmode");
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("issyspreset", "=", Boolean.TRUE);
        // Default choice by type. For example, accounttype "C" with accountmode "B" goes general
        // id → quota id → quota deduct id. Any other type keeps the general default id.
        long planId = AccountPlanUtil.queryDefaultPlanId();
        if (HRStringUtils.equals(accountType, "C")) {
            planId = AccountPlanUtil.queryQuotaDefaultPlanId();
            if (HRStringUtils.equals(accountMode, "B")){
                planId = AccountPlanUtil.queryQuotaDefaultDeductPlanId();
            }
        }
        // The result must be both preset and this id. Callers treat a null result as "no default"
        // and send an empty list.
        qFilters[1] = new QFilter("id", "=", planId);
        return serviceHelper.loadDynamicObject(qFilters);
    }

    /**
     * 初始化自定义控件
     *
     * @param dynCollection 核算方案
     * @param viewType      1:查看 0:编辑
     */
    private void initCustomControl(List<DynamicObject> dynCollection, int viewType) {
        // Empty input returns without calling setCustomControl, so the control keeps whatever it
        // last received.
        if (CollectionUtils.isEmpty(dynCollection)) {
            return;
        }
        List<PhaseVo> phases = Lists.newArrayListWithExpectedSize(16);
        // Read once and used below to keep only the steps whose own accounttype text contains this
        // value as a substring.
        String acountType = getModel().getDataEntity().getString("accounttype");
        //是否开启弹性工时
        boolean isElastictityOpen = WTCGrayscaleUtils.isElastictityOpen();
        //初始化值需要进行删减，这边需要根据灰度再进行处理
        for (DynamicObject dyn : dynCollection) {
            List<DynamicObject> dynCollect = dyn.getDynamicObjectCollection("subentryentity");
            PhaseVo phaseVo = new PhaseVo();
            phaseVo.setPhase(dyn.getString("phasenamelang"));
            phaseVo.setPhaseNameLang(dyn.get("phasenamelang"));
            phaseVo.setPhasenumber(dyn.getString("phasetype.number"));
            phaseVo.setPhaseId(dyn.getLong("phasetype.id"));
            phaseVo.setDel(dyn.getBoolean("del"));
            phaseVo.setMove(dyn.getBoolean("move"));
            //PD_1070_S 阶段且不可删除时，阶段不可编辑
            if (dyn.getLong("phasetype.id") == PreDataAccountStageType.PD_1070_S && !dyn.getBoolean("del")) {
                phaseVo.setEdit(Boolean.FALSE);
            } else {
                phaseVo.setEdit(Boolean.TRUE);
            }
            phaseVo.setPhaseResultDeal(dyn.getString("phaseresultdeal"));
            phaseVo.setNoReturnHandler(dyn.getString("noreturnhandler"));
            List<StepVo> steps = new ArrayList<>();
            for (DynamicObject subDyn : dynCollect) {
                // Step rows with no step reference are skipped before any field is read from
                // "stepid".
                if (subDyn.getDynamicObject("stepid") == null) {
                    continue;
                }
                StepVo stepVo = new StepVo();
                //判断步骤对应的方案类型是否与核算方案的类型一致
                if (!subDyn.getString("stepid.accounttype").contains(acountType)
                        //如果未开灰度，则不展示步骤
                        || (!isElastictityOpen && WTCGrayscaleUtils.ELASTIC_SET.contains(subDyn.getLong("stepid.id")))) {
                    continue;
                }
                stepVo.setId(subDyn.getLong("stepid.id"));
                stepVo.setDel(subDyn.getBoolean("stepdel"));
                stepVo.setMove(subDyn.getBoolean("stepmove"));
                stepVo.setStep(subDyn.getString("stepid.name"));
                stepVo.setSyspreset(subDyn.getBoolean("stepid.issyspreset"));
                stepVo.setIndex(subDyn.getInt("stepid.index"));
                stepVo.setBitindex(subDyn.getInt("stepid.bitindex"));
                // The start date is sent as a "yyyy-MM-dd" string, while the end date is passed
                // through as the raw Date.
                stepVo.setStartdate(HRDateTimeUtils.format(subDyn.getDate("stepid.firstbsed"), "yyyy-MM-dd"));
                stepVo.setEnddate(subDyn.getDate("stepid.bsled"));
                stepVo.setResulttype(subDyn.getString("stepid.resulttype"));
                stepVo.setCalrule(subDyn.getString("stepid.calrule"));
                stepVo.setDesc(subDyn.getString("stepid.description"));
                stepVo.setNoReturnHandler(subDyn.getString("stepnoreturnhandler"));
                steps.add(stepVo);
            }
            // A phase left with no steps after filtering is not added, so it does not reach the
            // control at all.
            if (!CollectionUtils.isEmpty(steps)) {
                phaseVo.setSteps(steps);
                phases.add(phaseVo);
            }
        }

        // The lock status passed in by the caller becomes the control's "type" (1 view, 0 edit).
        setCustomControl(viewType, phases);
    }

    /**
     * 自定义控件数据初始化显示
     *
     * @param viewType 状态 查看 编辑
     * @param phases   初始化数据
     */
    private void setCustomControl(int viewType, List<PhaseVo> phases) {
        CustomControl customcontrol = getView().getControl("customcontrolap");
        //提供给前端js的参数
        Map<String, Object> response = new HashMap<>(16);
        response.put("event", "init");
        response.put("type", viewType);  //查看模式1;编辑模式0
        response.put("data", phases);
        response.put("updatedate", getModel().getDataEntity().getDate("modifytime"));
        response.put("updateby", getModel().getDataEntity().getString("modifier.name"));
        // "power" is true when the current user holds the high-query permission (view mode) or the
        // high-modify permission (edit mode).
        response.put("power", isShowHighProp(viewType));
        //控件属性赋值
        IFormView view = getView();
        PromptCache promptCache = PromptCache.get(view);
        Map<String, String> promptMap = promptCache.getPromptMap();
        // Marker key "wtp_accountplancustomcontrolap" in the view's PromptCache. It records that
        // the prompt map for this form has already been built.
        String hasPrompts = "wtp_accountplan" + "customcontrolap";
        // The first call builds the prompt map for the form's controls plus phaseresultdeal and
        // noreturnhandler, and sets the marker to "1". Later calls take the map from
        // PromptCache.getPromptMap() instead.
        if (promptMap.get(hasPrompts) == null) {
            Map<String, Set<String>> controlMap = WTCFormUtils.createControlMap(new String[]{"wtp_accountplan"});
            controlMap.get("wtp_accountplan").addAll(Arrays.asList("phaseresultdeal", "noreturnhandler"));
            promptMap = WTCFormUtils.getPromptMap(getView(), controlMap, null, null, Boolean.TRUE, Boolean.TRUE);
            PromptCache.put(view, hasPrompts, "1");
        }
        // Only the prompts for these two fields go to the control. Missing entries are sent as
        // null.
        response.put("phaseresultdeal", promptMap.get("phaseresultdeal"));
        response.put("noreturnhandler", promptMap.get("noreturnhandler"));
        customcontrol.setData(response);
    }

    /**
     * 窗口关闭回调
     *
     * @param closedCallBackEvent 窗口关闭回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Any child form that closes with Map return data has that map forwarded unchanged to the
        // custom control. The callback id is not checked.
        super.closedCallBack(closedCallBackEvent);
        //接收返回的参数
        if (closedCallBackEvent.getReturnData() != null
                && closedCallBackEvent.getReturnData() instanceof Map) {
            Map<String, Object> response = (Map<String, Object>) closedCallBackEvent.getReturnData();
            CustomControl customcontrol = getView().getControl("customcontrolap");
            customcontrol.setData(response);
        }
    }


    /**
     * 用于处理自定义插件传来的请求
     *
     * @param args 界面控件数据更改参数
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();
        // "positionChange" only resets the sync flags. It carries no payload that needs parsing.
        if (HRStringUtils.equals(eventName, "positionChange")) {
            clearCache();
            return;
        }
        String paramJson = args.getEventArgs();
        RequestVO requestVO = null;
        // The remaining events carry a RequestVO as JSON. If it cannot be parsed into one, the
        // event is ignored.
        requestVO = WTCSerializationUtils.fromJsonString(paramJson, RequestVO.class);
        if (requestVO == null) {
            return;
        }
        // Phase and step edits clear the sync flags so that the next save syncs again. The save
        // events map to operation keys: savedata→save, savedatanew→saveandnew, submitdata→submit,
        // saveauditdata→confirmchange.
        switch (eventName) {
            //核算阶段与步骤
            case "addphase":
                clearCache();
                addphase(requestVO);
                break;
            case "editphase":
                clearCache();
                editphase(requestVO);
                break;
            case "editsteps":
                clearCache();
                editSteps(requestVO);
                break;
            case "savedata":
                saveData(requestVO, "save");
                break;
            case "savedatanew":
                saveData(requestVO, "saveandnew");
                break;
            case "submitdata":
                //提交
                saveData(requestVO, "submit");
                break;
            case "saveauditdata":
                //确认修改
                saveData(requestVO, "confirmchange");
                break;
            default:
                break;
        }
    }

    /**
     * Removing "sync" and "savedata" sends the next save or confirmchange back through the
     * control-sync branch in saveOper and beforeDoOperation.
     */
    private void clearCache() {
        WTCPageCache pageCache = new WTCPageCache(getView());
        pageCache.remove("sync");
        pageCache.remove("savedata");
    }

    /**
     * 是否有高级查询或高级修改权限
     *
     * @param viewType 1:查看 0:编辑
     * @return 是否有权限
     */
    private boolean isShowHighProp(int viewType) {
        // Permission check for the current user in app "wtp" on entity wtp_accountplan. viewType 1
        // checks HIGH_QUERY, and any other value checks HIGH_MODIFY.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "wtp",
                "wtp_accountplan", viewType == 1 ? AttOperEnum.HIGH_QUERY.permItemId
                : AttOperEnum.HIGH_MODIFY.permItemId);
    }

    /**
     * Rebuilds all phase and step rows from the control's posted data, then lets dealConfirm
     * decide whether the real operation runs.
     */
    private void saveData(RequestVO requestVO, String operationKey) {
        //从参数中获取来源页面
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String fromPage = String.valueOf(customParams.get("fromPage"));
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(16);
        //如果是预整改，则获取原始方案boid 历史记录boid
        if (HRStringUtils.equals("save", operationKey) && HRStringUtils.equals(fromPage, "revise")) {
            dynamicObjects.addAll(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
        }
        // Entity types used to build reference objects that hold only a primary key for the step
        // and phase fields.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtp_accountsteps");
        MainEntityType stageEntityType = MetadataServiceHelper.getDataEntityType("wtp_accountstagetype");

        //清空分录后按前端数据重建
        List<PhaseVo> data = requestVO.getData();
        // Existing rows are dropped first. The rebuild sits inside beginInit/endInit and is
        // followed by updateView so the grid shows the new rows.
        getModel().deleteEntryData("entryentity");
        getModel().beginInit();
        // Index i becomes the row seq and is also the position used to match snapshot rows. For
        // example, new phase 0 takes the entryboid of old phase 0, whatever phase the user moved
        // there.
        for (int i = 0; i < data.size(); i++) {
            PhaseVo phaseVo = data.get(i);
            Boolean phaseDel = phaseVo.getDel();
            Boolean phaseMove = phaseVo.getMove();
            Object phaseName = phaseVo.getPhaseNameLang();
            String phasenumber = phaseVo.getPhasenumber();
            List<StepVo> steps = phaseVo.getSteps();
            IEntryOperate entryOperate = getModel();
            entryOperate.setEntryCurrentRowIndex("entryentity", i);
            DynamicObject entryDyn = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").addNew();
            DynamicObjectCollection collection = entryDyn.getDynamicObjectCollection("subentryentity");
            //如果是预整改，则重新赋值给entryboid，entryboid1
            List<DynamicObject> subDynamicObjects = Lists.newArrayListWithExpectedSize(16);
            // Snapshot rows beyond the new row count are ignored. New rows beyond the snapshot get
            // no entryboid.
            if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > i) {
                entryDyn.set("entryboid", dynamicObjects.get(i).get("entryboid"));
                subDynamicObjects = dynamicObjects.get(i).getDynamicObjectCollection("subentryentity");
            }
            entryDyn.set("del", phaseDel);
            entryDyn.set("move", phaseMove);
            entryDyn.set("phasenamelang", phaseName);
            entryDyn.set("phasename", phaseVo.getPhase());
            entryDyn.set("phasenumber", phasenumber);
            // The phase type is set as a reference object carrying only the id sent by the
            // control.
            DynamicObject stageDynamicObject = new DynamicObject(stageEntityType, phaseVo.getPhaseIdLong());
            entryDyn.set("phasetype", stageDynamicObject);
            entryDyn.set("phaseresultdeal", phaseVo.getPhaseResultDeal());
            entryDyn.set("noreturnhandler", phaseVo.getNoReturnHandler());
            entryDyn.set("seq", i);
            for (int j = 0; j < steps.size(); j++) {
                StepVo stepVo = steps.get(j);
                Long id = stepVo.getIdLong();
                DynamicObject subEntryDyn = collection.addNew();
                DynamicObject dynamicObject = new DynamicObject(mainEntityType, id);
                // Step boids are copied the same way, by position j inside phase i. Step j of new
                // phase i takes entryboid1 from old step j of old phase i.
                if (!CollectionUtils.isEmpty(subDynamicObjects) && subDynamicObjects.size() > j) {
                    subEntryDyn.set("entryboid1", subDynamicObjects.get(j).get("entryboid1"));
                }
                subEntryDyn.set("stepid", dynamicObject);
                subEntryDyn.set("seq", j);
                subEntryDyn.set("stepnoreturnhandler", stepVo.getNoReturnHandler());
                subEntryDyn.set("stepmove", stepVo.getMove());
                subEntryDyn.set("stepdel", stepVo.getDel());
            }
        }
        getModel().endInit();
        // The view is refreshed before dealConfirm, so the grid shows the rebuilt rows even when
        // no operation is invoked afterwards.
        getView().updateView("entryentity");
        //处理是否修改确认
        dealConfirm(operationKey, fromPage);
    }

    /**
     * 处理插件修改, 如果允许修改，则调用原保存修改逻辑
     *
     * @param operationKey 操作标识
     * @param fromPage     来源页面
     */
    private void dealConfirm(String operationKey, String fromPage) {
        // confirmchange runs only if the confirmShow flag is present. Save sets "sync" when the
        // flag is present, then either marks "savedata" (revise page) or invokes save. Other keys
        // are invoked unless the key is submit and the entity status is "B". For example, submit
        // with status "B" invokes nothing.
        WTCPageCache pageCache = new WTCPageCache(getView());
        String confirmChangeCache = pageCache.get(CONFIRMSHOW, String.class);
        //确认修改，自定义控件更新数据，并且调用确认修改按钮
        if (HRStringUtils.equals("confirmchange", operationKey) || HRStringUtils.equals("save", operationKey)) {
            if (confirmChangeCache != null) {
                //标识为无需离开二次确认
                pageCache.put("sync", "1");
                if (HRStringUtils.equals("confirmchange", operationKey)) {
                    getView().invokeOperation(operationKey);
                }
            }
            if (HRStringUtils.equals("save", operationKey)) {
                if (HRStringUtils.equals(fromPage, "revise")) {
                    // On a revise page the save is not re-invoked here. The "savedata" flag only
                    // lets the next save pass saveOper's revise branch and go on to validation.
                    pageCache.put("savedata", "1");
                } else {
                    getView().invokeOperation(operationKey);
                }
            }
        } else if (!HRStringUtils.equals("submit", operationKey) || !HRStringUtils.equals("B", getModel().getDataEntity().getString("status"))) {
            getView().invokeOperation(operationKey);
        }
    }

    /**
     * 编辑步骤
     *
     * @param requestVO
     */
    private void editSteps(RequestVO requestVO) {
        // Opens the clicked step's record read-only in a new main tab. The id comes from the
        // request's step id.
        Long setpid = requestVO.getStepidLong();
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtp_accountsteps");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setPkId(setpid);
        getView().showForm(billShowParameter);
    }

    /**
     * 编辑核算阶段
     *
     * @param requestVO
     */
    private void editphase(RequestVO requestVO) {
        // Collects the edited phase's data for the modal step picker, which is opened through
        // showFormParameter.
        Integer position = requestVO.getPosition();
        String phaseName = requestVO.getPhase();
        String phaseNumber = requestVO.getPhasenumber();
        List<StepVo> steps = requestVO.getSteps();
        List<Long> othersteps = requestVO.getOtherstepsLong();
        Boolean del = requestVO.getDel();
        //提供给核算方案编辑的参数
        Map<String, Object> param = new HashMap<>(16);
        param.put("event", "editphase");
        //编辑核算阶段 此时提供是哪一行
        param.put("position", position);
        //编辑核算阶段 提供阶段名称
        param.put("phase", phaseName);
        param.put("phasenamelang", requestVO.getPhaseNameLang());
        param.put("phasetype.number", phaseNumber);
        param.put("phasetype.id", requestVO.getPhaseIdLong());
        //编辑核算阶段中 步骤信息
        param.put("steps", CollectionUtils.isEmpty(steps) ? "" : JSON.toJSONString(steps));
        //编辑核算阶段中 其他核算阶段下的步骤
        param.put("othersteps", othersteps);
        //获取除当前阶段下其他阶段名称
        List<PhaseVo> phaseVos = requestVO.getOtherPhaseList();
        if (CollectionUtils.isEmpty(phaseVos)) {
            param.put("otherphasenames", Collections.emptyList());
        } else {
            // Names of all other phases, taken from the request, so the picker can see which names
            // are already in use.
            param.put("otherphasenames", requestVO.getOtherPhaseList().stream().map(PhaseVo::getPhase).collect(Collectors.toList()));
        }
        //编辑阶段时，传递是否可删除、可移动
        param.put("del", del);
        param.put("move", requestVO.getMove());
        //是否可编辑
        param.put("edit", requestVO.getEdit());
        param.put("phaseresultdeal", requestVO.getPhaseResultDeal());
        param.put("noreturnhandler", requestVO.getNoReturnHandler());
        showFormParameter(param);
    }

    /**
     * 新增阶段
     *
     * @param requestVO
     */
    private void addphase(RequestVO requestVO) {
        // Adding a phase sends the target position and the steps already used elsewhere. Unlike
        // editphase, it also sends the other phases' ids.
        Integer position = requestVO.getPosition();
        Map<String, Object> param = new HashMap<>(16);
        List<Long> othersteps = requestVO.getOtherstepsLong();
        param.put("event", "addphase");
        param.put("position", position);
        //传递已有步骤
        param.put("othersteps", othersteps);
        //获取全部阶段 用于编辑时，名称不重复
        List<PhaseVo> phaseVos = requestVO.getOtherPhaseList();
        if (CollectionUtils.isEmpty(phaseVos)) {
            param.put("otherphasenames", Collections.emptyList());
            param.put("otherphaseids", Collections.emptyList());
        } else {
            param.put("otherphasenames", requestVO.getOtherPhaseList().stream().map(PhaseVo::getPhase).collect(Collectors.toList()));
            param.put("otherphaseids", requestVO.getOtherPhaseList().stream().map(PhaseVo::getPhaseIdLong).collect(Collectors.toList()));
        }
        showFormParameter(param);
    }

    /**
     * 显示表单新开窗口
     *
     * @param param
     */
    private void showFormParameter(Map<String, Object> param) {
        // A plan without an effective date (bsed) cannot open the picker. The user gets a tip and
        // nothing is shown.
        Object date = getModel().getValue("bsed");
        if (date == null) {
            getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            return;
        }
        // Modal, multi-select lookup list of 960×580 over the step bill. Its close returns through
        // closedCallBack under callback id "callBackEvent".
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("wtp_orgtreeview");
        listShowParameter.setBillFormId("wtp_accountstepsyw");
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960");
        styleCss.setHeight("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "callBackEvent"));
        listShowParameter.setCustomParams(param);
        if (!CollectionUtils.isEmpty(param)) {
            // Only the add-phase flow sets a caption. The edit flow keeps the default one.
            if (HRStringUtils.equals((String) param.get("event"), "addphase")) {
                //新增阶段
                listShowParameter.setCaption(ResManager.loadKDString("新增阶段", "AccountPlanEdit_0", "wtc-wtp-formplugin"));
            }
        }
        listShowParameter.setHasRight(true);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Step filter: base data visible to the plan's createorg, valid history status, first
        // effective date on or before the plan's bsed, and accounttype text containing the plan's
        // type.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_accountsteps", getModel().getDataEntity().getLong("createorg.id"));
        //数据有效
        baseDataFilter = WTCHisServiceHelper.statusValidQFilter().and(baseDataFilter);
        //只获取生效日期小于等于当前方案 bsed 的步骤
        baseDataFilter = baseDataFilter.and(new QFilter("firstbsed", "<=", date));
        //根据方案类型，获取步骤
        String accountType = getModel().getDataEntity().getString("accounttype");
        baseDataFilter = baseDataFilter.and(new QFilter("accounttype", "like", "%" + accountType + "%"));
        listFilterParameter.setFilter(baseDataFilter);
        param.put("accounttype", getModel().getDataEntity().getString("accounttype"));
        listShowParameter.setListFilterParameter(listFilterParameter);
        getView().showForm(listShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only successful operations are handled. A failed or missing result changes neither the
        // control nor the flags.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = ((FormOperate) args.getSource()).getOperateKey();
            // These keys match the control's own event names. triggerFont sends the key back as
            // the event so the control can post its data or update itself.
            if (HRStringUtils.equals(operateKey, "savedata")
                    || HRStringUtils.equals(operateKey, "submitdata")
                    || HRStringUtils.equals(operateKey, "saveauditdata")
                    || HRStringUtils.equals(operateKey, "savedatanew")) {
                //这边是更新自定义控件的数据
                triggerFont(operateKey);
            }
            // After a successful save or confirmchange the model is marked unchanged. The sync
            // flags are cleared so that the next save syncs again.
            if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "confirmchange")) {
                getModel().setDataChanged(false);
                WTCPageCache pageCache = new WTCPageCache(getView());
                pageCache.remove("sync");
                pageCache.remove("savedata");
            }
            // For keys in WTCCommonConstants.opList the control is told to refresh with the
            // current lock status, and the base info group is expanded.
            if (WTCCommonConstants.opList.contains(operateKey)) {
                //获取基础信息分组
                Container container = getControl(FS_BASEINFO);
                //通知自定义控件刷新状态
                triggerFont("refreshStatus");
                //展开基础信息容器
                container.setCollapse(false);
            }
        }
    }

    /**
     * Sends the event name to the control. "refreshStatus" also carries the lock status as "type".
     * The timestamp makes consecutive payloads with the same event differ.
     */
    public void triggerFont(String operateKey) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("event", operateKey);
        if (HRStringUtils.equals("refreshStatus", operateKey)) {
            param.put("type", getPageStatus());
        }
        param.put("timestamp", System.currentTimeMillis());
        CustomControl customcontrol = getView().getControl("customcontrolap");
        customcontrol.setData(param);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Save goes through saveOper. Submit and submit-and-audit only run validation.
        // confirmchange may first be diverted to the sync step.
        switch (operateKey) {
            //保存操作
            case "save":
                saveOper(args);
                break;
            //提交
            case "submit":
            case "submitandaudit":
                if (!checkSaveValue(args)) {
                    args.setCancel(true);
                }
                break;
            case "confirmchange":
                WTCPageCache pageCache = new WTCPageCache(getView());
                String confirmSaveCache = pageCache.get(CONFIRMSHOW, String.class);
                String sync = pageCache.get("sync", String.class);
                // With confirmShow "1" and no "sync" flag, confirmchange is cancelled and
                // saveauditdata is invoked instead. afterDoOperation forwards that to the control.
                // When the control answers with saveauditdata, saveData sets "sync" and invokes
                // confirmchange again, and that second pass reaches checkSaveValue.
                if (sync == null && confirmSaveCache != null && HRStringUtils.equals(confirmSaveCache, "1")) {
                    //先同步自定义控件数据
                    getView().invokeOperation("saveauditdata");
                    args.setCancel(true);
                } else if (!checkSaveValue(args)) {
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存操作
     *
     * @param args
     */
    private void saveOper(BeforeDoOperationEventArgs args) {
        // Save has three branches: sync first when confirmShow is "1" and "sync" is absent; sync
        // first on a revise page until "savedata" is set; otherwise validate. Only a failed
        // validation cancels the save here.
        WTCPageCache pageCache = new WTCPageCache(getView());
        String confirmSaveCache = pageCache.get(CONFIRMSHOW, String.class);
        String sync = pageCache.get("sync", String.class);
        //从参数中获取来源页面
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String fromPage = String.valueOf(customParams.get("fromPage"));
        String saveData = pageCache.get("savedata", String.class);
        // Example of a revise page: the first save has no "savedata" flag, so it is cancelled and
        // savedata is invoked. The control posts back, and dealConfirm sets "savedata". The next
        // save then reaches validation.
        if (sync == null && confirmSaveCache != null && HRStringUtils.equals(confirmSaveCache, "1")) {
            //先同步自定义控件数据
            invokeSaveData(args);
        } else if (HRStringUtils.equals(fromPage, "revise") && saveData == null) {
            //预整改保存时，先同步自定义控件数据
            invokeSaveData(args);
        } else if (!checkSaveValue(args)) {
            args.setCancel(true);
            //如果是预整改，记录确认标识
            if (HRStringUtils.equals(fromPage, "revise")) {
                // A failed validation on a revise page leaves "hisReviseConfirm" set to "1" in the
                // view's own page cache.
                getView().getPageCache().put("hisReviseConfirm", "1");
            }
        }
    }

    /**
     * Cancels the current operation and starts "savedata". afterDoOperation turns that into a
     * request for the control to post its data.
     */
    private void invokeSaveData(BeforeDoOperationEventArgs args) {
        getView().invokeOperation("savedata");
        args.setCancel(true);
    }

    private boolean checkSaveValue(BeforeDoOperationEventArgs args) {
        // Validation passes at once when there are no phases, or when no step ids could be loaded
        // from the step records.
        DynamicObjectCollection collection = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(collection)) {
            return true;
        }
        Set<String> phaseNameSet = Sets.newHashSetWithExpectedSize(16);
        List<DynamicObject> stepDys = getStepDyList(collection);
        if (CollectionUtils.isEmpty(stepDys)) {
            return true;
        }
        for (DynamicObject dyn : collection) {
            //校验阶段名称不能重复
            String phaseName = dyn.getString("phasenamelang");
            // Phase names must be unique by phasenamelang. For example, two phases both named
            // "Daily" fail on the second one with an error, and the operation is cancelled.
            if (!phaseNameSet.add(phaseName)) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("阶段“%s”在方案中名称重复，请调整后重试。", "AccountPlanEdit_1", "wtc-wtp-formplugin",
                        phaseName));
                return false;
            }
            //校验步骤顺序
            DynamicObjectCollection dynCollect = dyn.getDynamicObjectCollection("subentryentity");
            if (CollectionUtils.isEmpty(dynCollect)) {
                continue;
            }
            // Step ids keep row order. getTrueOrderStep turns them into the loaded step records in
            // that same order, which the ordering checks rely on.
            List<Long> stepList = dynCollect.stream().map(ob -> ob.getLong("stepid.id")).collect(Collectors.toList());
            List<DynamicObject> stepDyList = getTrueOrderStep(stepList, stepDys);
            //获取出步骤中项目值类型的查询数据，如果不是为空的情况下，那么步骤结果类型为时间对不能排在这一步骤之后
            Set<String> stepTypeSet = Sets.newHashSetWithExpectedSize(16);
            if (CollectionUtils.isEmpty(stepDyList)) {
                continue;
            }
            if (!valiteStepData(args, stepTypeSet, stepDyList, phaseName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验步骤数据
     *
     * @param args         界面操作
     * @param stepTypeSet  步骤类型集合
     * @param stepDyList   步骤数据集合
     * @param phaseName    步骤阶段名称
     * @return 校验是否通过
     */
    private boolean valiteStepData(BeforeDoOperationEventArgs args, Set<String> stepTypeSet, List<DynamicObject> stepDyList, String phaseName) {
        // First step in order whose resulttype is "0". If there is none, only the date check runs
        // for this phase.
        DynamicObject firstPrjValue = stepDyList.stream().filter(ob -> HRStringUtils.equals(ob.getString("resulttype"), "0")).findFirst().orElse(null);
        Set<String> calRuleSet = Sets.newHashSetWithExpectedSize(16);
        //方案生效日期不能早于步骤的最早生效日期
        for (DynamicObject dy : stepDyList) {
            // The plan's bsed may not be earlier than any step's firstbsed. This check runs before
            // the skip below, so it applies even to phases without a "0" step.
            if (getModel().getDataEntity().getDate("bsed").before(dy.getDate("firstbsed"))) {
                getView().showTipNotification(String.format(ResManager.loadKDString("步骤最早生效日期不能晚于核算方案生效日期。", "AccountPlanEdit_3", "wtc-wtp-formplugin")));
                args.setCancel(true);
                return false;
            }
            if (firstPrjValue == null) {
                continue;
            }
            String resultType = dy.getString("resulttype");
            // A resulttype "1" step may not follow a "0" step. For example, order [0, 1] fails on
            // the second step, while [1, 0] passes.
            if (HRStringUtils.equals(resultType, "1") && stepTypeSet.contains("0")) {
                //结果类型为时间对的步骤需在结果类型为项目值的步骤之前
                getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s中%2$s结果类型为时间对，不能位于结果类型为项目值的步骤%3$s之后。", "AccountPlanEdit_4", "wtc-wtp-formplugin"), phaseName, dy.getString("name"), firstPrjValue.getString("name")));
                args.setCancel(true);
                return false;
            }
            String calRule = dy.getString("calrule");
            // A calrule "0" step may not follow a calrule "1" step. For example, calrules [1, 0]
            // fail on the second step, while [0, 1] pass.
            if (HRStringUtils.equals(calRule, "0") && calRuleSet.contains("1")) {
                // 自定义公式
                getView().showErrorNotification(String.format(ResManager.loadKDString("核算阶段“%1$s”中核算步骤“%2$s”需排列在“计算规则”为“自定义公式”的步骤之前，请调整后重试。", "AccountPlanEdit_5", "wtc-wtp-formplugin"), phaseName, dy.getString("name"), firstPrjValue.getString("name")));
                args.setCancel(true);
                return false;
            }
            // Both sets are updated only after the checks, so each step is compared only with the
            // steps before it.
            calRuleSet.add(calRule);
            stepTypeSet.add(resultType);
        }
        return true;
    }

    /**
     * For each id, the first loaded record with that id is kept, in input order. Ids with no
     * loaded record are dropped, and a repeated id appears twice.
     */
    private List<DynamicObject> getTrueOrderStep(List<Long> stepList, List<DynamicObject> stepDys) {
        List<DynamicObject> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        for (Long stepId : stepList) {
            //获取真实有效的数据
            DynamicObject dy = stepDys.stream().filter(ob -> ob.getLong("id") == stepId).findFirst().orElse(null);
            if (dy != null) {
                dynamicObjectList.add(dy);
            }
        }
        return dynamicObjectList;
    }

    /***
     * Desc: 获取步骤id
     */
    private Set<Long> getStepIdSet(DynamicObjectCollection collection) {
        // Union of the step ids across all phases. An id used in several phases is collected once.
        Set<Long> stepIdSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dyn : collection) {
            DynamicObjectCollection dynCollect = dyn.getDynamicObjectCollection("subentryentity");
            if (CollectionUtils.isEmpty(dynCollect)) {
                continue;
            }
            stepIdSet.addAll(dynCollect.stream().map(ob -> ob.getLong("stepid.id")).collect(Collectors.toSet()));
        }
        return stepIdSet;
    }

    /***
     * Desc: 获取步骤数据信息
     */
    private List<DynamicObject> getStepDyList(DynamicObjectCollection collection) {
        // All referenced steps are loaded in one batch by id. No ids or no records give an empty
        // list, which checkSaveValue treats as passing.
        Set<Long> stepIdSet = getStepIdSet(collection);
        if (CollectionUtils.isEmpty(stepIdSet)) {
            return Collections.emptyList();
        }
        HRBaseServiceHelper stepService = new HRBaseServiceHelper("wtp_accountsteps");
        DynamicObject[] dynamicObjects = stepService.loadDynamicObjectArray(stepIdSet.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 获取当前界面状态
     *
     * @return 锁定时为1，否则为0
     */
    private int getPageStatus() {
        //根据锁定状态获取
        boolean isLock = WTCHisService.isLock(getView());
        // Locked pages report 1 and unlocked pages 0. Callers pass this value as the control's
        // view type.
        return isLock ? 1 : 0;
    }

    /**
     * 用于处理模型对象改变事件
     *
     * @param args 界面控件数据更改参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String controlKey = args.getProperty().getName();
        // A change to either accounttype or accountmode reloads the default plan into the control.
        // Only the control is refreshed here; the model's entry rows are not changed.
        if (StringUtils.equals(controlKey, "accounttype") || StringUtils.equals(controlKey, "accountmode")) {
            if (StringUtils.equals(controlKey, "accounttype")) {
                // Only a type change updates accountmode's visibility and default. This must come
                // first so getDefaultPlanData reads the mode that showAccountMode may have set.
                showAccountMode();
            }
            DynamicObject dynamicObject = getDefaultPlanData();
            if (dynamicObject != null) {
                List<DynamicObject> collection = dynamicObject.getDynamicObjectCollection("entryentity");
                initCustomControl(collection, getPageStatus());
            } else {
                setCustomControl(getPageStatus(), new ArrayList<>());
            }
        }
    }

    private void showAccountMode() {
        String accountType = getModel().getDataEntity().getString("accounttype");
        // For type "C", accountmode is shown and made mandatory, and it defaults to "C" when
        // empty.
        if ("C".equals(accountType)) {
            getView().setVisible(Boolean.TRUE, "accountmode");
            if (WTCStringUtils.isEmpty(getModel().getDataEntity().getString("accountmode"))) {
                getModel().setValue("accountmode", "C");
            }
            ComboEdit control = this.getControl("accountmode");
            control.setMustInput(true);
        } else {
            // For any other type, accountmode is made optional, hidden and cleared, so no mode
            // value is kept for that type.
            ComboEdit control = this.getControl("accountmode");
            control.setMustInput(false);
            getView().setVisible(Boolean.FALSE, "accountmode");
            getModel().setValue("accountmode", null);
        }
    }
}

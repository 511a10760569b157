/*
 * Lets a user edit one increment/decrement rule whose configs are stored in the single entry
 * "wtp_rulessettingentity" but shown as two grids, day rows and period rows, split by each
 * config's suittype. After data is bound and after each save-type operation, setValToViewEntry
 * rebuilds both grids from the stored entry. Before those operations, updateToMainEntry writes the
 * grids back into the stored entry and reorders it. The config pickers are filtered by the rule's
 * effective date "bsed", and the multi-select pickers add one grid row per picked config through
 * closedCallBack. Choosing a config fills that row's condition and result summary columns, and the
 * number links open the config's detail view.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.incrdecrrules.IncDecRuleService;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

/**
 *<br>
 * 增减扣规则编辑页面插件<br>
 *
 */
public class IncrDecrRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Operation keys that make the grids sync into the stored entry before they run and be rebuilt
     * from it after they run.
     */
    private static final Set<String> SYN_TO_MAIN_ENTRY = Sets.newHashSet(new String[]{"save", "submit",
            "confirmchange", "saveandnew", "submitandnew", "confirmchangenoaudit"});

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The day and period grids are rebuilt from the loaded stored entry, so what is shown
        // matches what was read.
        setValToViewEntry();
    }

    @Override
    public void registerListener(EventObject evt){
        super.registerListener(evt);
        // The single-select config fields in the grid rows and the two multi-select pickers all
        // share beforeF7Select below.
        BasedataEdit baseDataEditDayDetail = this.getView().getControl("periodincdecconfig");
        baseDataEditDayDetail.addBeforeF7SelectListener(this);
        BasedataEdit baseDataEditPeriod = this.getView().getControl("dayincdecconfig");
        baseDataEditPeriod.addBeforeF7SelectListener(this);

        // A hyperlink click on any of the three registered grids goes to hyperLinkClick, which
        // acts only on the day and period number fields.
        EntryGrid entryGrid = this.getView().getControl("wtp_rulessettingentity");
        entryGrid.addHyperClickListener(this);

        MulBasedataEdit dayConfigF7=(MulBasedataEdit)getControl("dayconfigf7");
        dayConfigF7.addBeforeF7SelectListener(this);
        MulBasedataEdit periodConfigF7=(MulBasedataEdit)getControl("periodconfigf7");
        periodConfigF7.addBeforeF7SelectListener(this);

        //注册周期列表和日列表引用字段的超链接
        EntryGrid dayEntryGrid= this.getControl("daydetailentry");
        EntryGrid periodEntryGrid= this.getControl("periodentry");
        dayEntryGrid.addHyperClickListener(this);
        periodEntryGrid.addHyperClickListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
        BasedataEdit edit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = edit.getKey();
        // Only these four field keys get a filter; any other picker opens unfiltered.
        if(HRStringUtils.equals(key,"periodincdecconfig")
                || HRStringUtils.equals(key,"dayincdecconfig")
                || HRStringUtils.equals(key,"dayconfigf7")
                || HRStringUtils.equals(key,"periodconfigf7")
        ){
            IncDecRuleService ruleService=new IncDecRuleService();
            Date startDate = getModel().getDataEntity().getDate("bsed");
            // No filter can be built without the effective date, so the picker is cancelled and a
            // tip is shown instead.
            if(startDate == null){
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "IncDecRuleService_0", "wtc-wtp-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The two period keys use the period grid, suit type "2" and field periodincdecconfig.
            // Each of the other keys uses the day grid, suit type "1" and dayincdecconfig. The
            // current grid rows and the date go to the service to build the filter.
            DynamicObjectCollection collection = !HRStringUtils.equals(key, "periodincdecconfig") && !HRStringUtils.equals(key, "periodconfigf7") ? getModel().getEntryEntity("daydetailentry"):getModel().getEntryEntity("periodentry");
            String suitType = !HRStringUtils.equals(key, "periodincdecconfig")  && !HRStringUtils.equals(key, "periodconfigf7") ? "1" : "2";
            String keyForFilter = !HRStringUtils.equals(key, "periodincdecconfig") && !HRStringUtils.equals(key, "periodconfigf7") ? "dayincdecconfig" : "periodincdecconfig";
            List<QFilter> incDecConfCommonFilter = ruleService.getIncDecConfCommonFilter(getModel().getDataEntity().getDate("bsed"),collection,keyForFilter,suitType);
            beforeF7SelectEvent.setCustomQFilters(incDecConfCommonFilter);
            // Only the multi-select pickers register a close callback, and the field key becomes
            // the action id that closedCallBack branches on.
            if (HRStringUtils.equals(key, "dayconfigf7") || HRStringUtils.equals(key, "periodconfigf7")) {
                beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, key));
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Only closes of the two multi-select pickers, identified by their action ids, are handled
        // here.
        if ((HRStringUtils.equals("periodconfigf7", actionId) || HRStringUtils.equals("dayconfigf7", actionId))) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // A cancelled pick or an empty selection adds no rows.
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }

            String entryName = HRStringUtils.equals("periodconfigf7", actionId) ? "periodentry" : "daydetailentry";
            String configNameInEntry = HRStringUtils.equals("periodconfigf7", actionId) ? "periodincdecconfig":"dayincdecconfig";
            // Each picked config becomes one new row. Picking three configs, for example, appends
            // three rows, each holding one selected primary key.
            for (ListSelectedRow returnDatum : returnData) {
                int newEntryRow = getModel().createNewEntryRow(entryName);
                getModel().setValue(configNameInEntry,returnDatum.getPrimaryKeyValue(),newEntryRow);
            }

            // The picker field is cleared afterwards, so the picked configs live only in the new
            // grid rows.
            getModel().setValue(actionId,null);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args){
        String propName = args.getProperty().getName();
        if(StringUtils.equals(propName,"dayincdecconfig") || StringUtils.equals(propName,"periodincdecconfig")){
            // Only the first change in the set is used. With an empty change set, newValue is null
            // and rowIndex falls back to 0.
            DynamicObject newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ?
                    (DynamicObject)((ChangeData)WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()).getNewValue() : null;
            int rowIndex = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ?
                    ((ChangeData)WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()).getRowIndex() : 0;
            // When the config is cleared, the field is set to null again at that row and the
            // summary columns are left as they were.
            if(newValue == null){
                getModel().setValue(propName,null,rowIndex);
                return;
            }
            String json = newValue.getString("conditionjson");
            // "无" is the default text, kept when the config has no usable condition JSON.
            String text = ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin", new Object[0]);
            text = getConditionText(json, text);
            String conditionKey = "";
            String confConditionKey = "";
            String confResultKey = "";

            // Only day rows have a condition column (daydetailcondition). For period rows
            // conditionKey stays empty, so the check below skips it.
            if(StringUtils.equals(propName,"dayincdecconfig")){
                conditionKey = "daydetailcondition";
                confConditionKey = "dayconfcondition";
                confResultKey = "dayresult";
            } else {
                confConditionKey = "periodconfcondition";
                confResultKey = "periodresult";
            }

            if(HRStringUtils.isNotEmpty(conditionKey)){
                getModel().setValue(conditionKey,text,rowIndex);
            }
            String triggerType = newValue.getString("triggertype");

            // Builds the condition and result summaries from the config's own entry rows, skipping
            // blank strings.
            DynamicObjectCollection configEntry = newValue.getDynamicObjectCollection("entryentity");
            List<String> confCondition = new ArrayList<>(configEntry.size());
            List<String> result = new ArrayList<>(configEntry.size());
            if (!CollectionUtils.isEmpty(configEntry)) {
                for (DynamicObject configDy : configEntry) {
                    // For trigger type "C", row conditions are left out and only results are
                    // summarized.
                    if (!HRStringUtils.equals("C", triggerType)) {
                        String configDyCondition = configDy.getString("conditionstr");
                        if (HRStringUtils.isNotEmpty(configDyCondition)) {
                            confCondition.add(configDyCondition);
                        }
                    }
                    String configDyResult = configDy.getString("resultstr");
                    if (HRStringUtils.isNotEmpty(configDyResult)) {
                        result.add(configDyResult);
                    }
                }
            }

            // Non-empty lists are joined with ";", so conditions "A" and "B" give "A;B". An empty
            // list writes "无".
            if (!CollectionUtils.isEmpty(confCondition)) {
                getModel().setValue(confConditionKey, String.join(";",confCondition),rowIndex);
            } else {
                getModel().setValue(confConditionKey, ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin", new Object[0]),rowIndex);
            }

            if (!CollectionUtils.isEmpty(result)) {
                getModel().setValue(confResultKey, String.join(";",result),rowIndex);
            } else {
                getModel().setValue(confResultKey, ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin", new Object[0]),rowIndex);
            }
        }

    }

    /**
     * 增减扣条件预览
     */
    private String getConditionText(String json, String text) {
        // The caller's default text comes back when the JSON is blank, parses to null, or has no
        // conditions. Valid conditions give the preview string. Invalid ones give an empty string
        // and show the validation messages joined by commas.
        if (StringUtils.isNotBlank(json)) {
            RuleConditionInfo accessDto =
                    (RuleConditionInfo) WTCSerializationUtils.fromJsonString(json, RuleConditionInfo.class);
            if (accessDto != null) {
                List<ConditionInfo> conditionList = accessDto.getConditionList();
                if (conditionList != null && !conditionList.isEmpty()) {
                    RuleValidateInfo info = RuleValidateUtil.validCondition(json, false);
                    if (info.isSuccess()) {
                        text = RulePreviewUtil.getConditionPreviewStr(json);
                    } else {
                        text = "";
                        getView().showTipNotification(String.join(",", info.getMsgList()));
                    }
                }
            }
        }
        return text;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event){
        AbstractOperate op = (AbstractOperate) event.getSource();
        String operateKey = op.getOperateKey();
        // For save-type operations, the grids must be copied into the stored entry before the
        // operation persists it.
        if(SYN_TO_MAIN_ENTRY.contains(operateKey)){
            //如果操作为确认变更且页面中没有弹出过确认变更的弹出框，就补充
            if(HRStringUtils.equals(operateKey,"confirmchange")
                    && this.getPageCache().get("confirmShow") == null){
                setValToViewEntry();
            }
            updateToMainEntry();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        // Refreshes the stored entry's grid, which updateToMainEntry may have changed.
        this.getView().updateView("wtp_rulessettingentity");

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            // After a successful new-row operation, the matching multi-select picker opens, so the
            // rows themselves are created in closedCallBack.
            if(HRStringUtils.equals(operateKey,"daydetailnewentry")){
                BasedataEdit attFile = getView().getControl("dayconfigf7");
                attFile.click();
            } else if (HRStringUtils.equals(operateKey,"periodnewentry")){
                BasedataEdit attFile = getView().getControl("periodconfigf7");
                attFile.click();
            }
        }
        // Runs whether or not the operation succeeded. It reloads the grids and puts the stored
        // rows' current ids into the main-entry-id columns.
        if(SYN_TO_MAIN_ENTRY.contains(operateKey)){
            setValToViewEntry();
        }

    }

    /**
     *更新增减扣实体到主实体
     */
    private void updateToMainEntry(){
        // Changes the data entity's collection directly, so the removals and additions below are
        // what gets saved.
        DynamicObjectCollection configEntry = getModel().getDataEntity(true)
                .getDynamicObjectCollection("wtp_rulessettingentity");
        Iterator<DynamicObject> configDyClean = configEntry.iterator();
        //删除新增行
        while(configDyClean.hasNext()){
            DynamicObject configEntryDy = configDyClean.next();
            long id = configEntryDy.getLong("id");
            if(id == 0){
                configDyClean.remove();
            }
        }
        Set<Long> updateId = new HashSet<>(16);
        //日实体
        Set<Long> dayUpdate = setValToConfigEntry("daydetailentry","dayincdecconfig","daymainentryid");
        //期间实体
        Set<Long> periodUpdate = setValToConfigEntry("periodentry","periodincdecconfig","periodmainentryid");
        updateId.addAll(dayUpdate);
        updateId.addAll(periodUpdate);
        //删除存在被删除增减扣的分录
        Iterator<DynamicObject> iterator = configEntry.iterator();
        while(iterator.hasNext()){
            DynamicObject configEntryDy = iterator.next();
            long id = configEntryDy.getLong("id");
            //没有更新的增减扣实体说明删除了相应的行，不保存；同时没有id的新增行保存
            if(!updateId.contains(id) && id != 0){
                iterator.remove();
            }
        }
        DynamicObjectCollection dayEntry = getModel().getDataEntity(true)
                .getDynamicObjectCollection("daydetailentry");
        DynamicObjectCollection periodEntry = getModel().getDataEntity(true)
                .getDynamicObjectCollection("periodentry");
        // Reorders the stored entry to follow the grid order: day rows first, then period rows.
        setSeq(configEntry,dayEntry,periodEntry);
    }

    /**
     * 将日和周期分录的值设置到增减扣分录中
     * @param entryKey 需要同步的实体的key
     * @param boIdKey 用于记录主实体id的字段key
     * @return 已更新的主分录id
     */
    private Set<Long> setValToConfigEntry(String entryKey, String configKey,String boIdKey){
        DynamicObjectCollection configEntry = getModel().getDataEntity(true)
                .getDynamicObjectCollection("wtp_rulessettingentity");
        DynamicObjectCollection entries = getModel().getDataEntity(true)
                .getDynamicObjectCollection(entryKey);
        Set<Long> updateId = Sets.newHashSetWithExpectedSize(entries.size());
        Set<Long> configDyId = Sets.newHashSetWithExpectedSize(entries.size());
        // Grid rows with no config chosen are ignored.
        for (DynamicObject entry : entries) {
            DynamicObject configDy = entry.getDynamicObject(configKey);
            if(configDy == null){
                continue;
            }
            Long configId = configDy.getLong("id");
            //若没有关联的主分录则新增
            if(entry.getLong(boIdKey) == 0 && !configDyId.contains(configId)){
                configDyId.add(configDy.getLong("id"));
                DynamicObject newEntry = configEntry.addNew();
                newEntry.set("incdecconfig", entry.getDynamicObject(configKey));
            } else {
                //修改关联的增减扣
                long mainEntryId = entry.getLong(boIdKey);
                // A linear search; the first stored row with the matching id receives the row's
                // config.
                for (DynamicObject mainEntryDy : configEntry) {
                    if (mainEntryDy.getLong("id") == mainEntryId) {
                        mainEntryDy.set("incdecconfig",entry.getDynamicObject(configKey));
                        updateId.add(mainEntryId);
                        break;
                    }
                }
            }
        }
        // Holds only ids of updated stored rows. Newly added rows are not in it.
        return updateId;
    }

    /**
     * 根据日实体和周期实体调整增减扣实体的顺序
     */
    private void setSeq(DynamicObjectCollection mainEntry,DynamicObjectCollection dayEntry,
                        DynamicObjectCollection periodEntry){

        // The target order is the config ids of the day rows in grid order, followed by those of
        // the period rows.
        List<Long> configSeq = new ArrayList<>(10);
        //日实体配置
        for(DynamicObject dayDy : dayEntry){
            long dayConfigId = HistoryEntityUtils.getDynamicObjectFieldId(dayDy,"dayincdecconfig");
            configSeq.add(dayConfigId);
        }
        int daySize = dayEntry.size();
        //周期实体配置
        for(DynamicObject periodDy : periodEntry){
            long periodConfigId = HistoryEntityUtils.getDynamicObjectFieldId(periodDy,"periodincdecconfig");
            configSeq.add(periodConfigId);
        }
        // Copies the rows out before clearing, so they can be re-added in the new order.
        List<DynamicObject> mainDys = new ArrayList<>(mainEntry.size());
        mainDys.addAll(mainEntry);
        mainEntry.clear();
        // For each id in order, every stored row with that config that is not yet placed is
        // appended, with seq numbered from 1. Day configs [7, 5] and period [9] give stored rows
        // 7, 5, 9 with seq 1, 2, 3. A stored row whose config is in neither grid is not re-added.
        for(int i=0;i<configSeq.size();i++){
            Long dayConfigId = configSeq.get(i);
            for(DynamicObject mainDy : mainDys){
                long mainConfigId = HistoryEntityUtils.getDynamicObjectFieldId(mainDy,"incdecconfig");
                if(dayConfigId == mainConfigId && !mainEntry.contains(mainDy)){
                    mainDy.set("seq",mainEntry.size()+1);
                    mainEntry.add(mainDy);
                }
            }
        }

    }

    /**
     * 将增减扣分录的值设置到日分录和周期分录中
     */
    private void setValToViewEntry(){
        DynamicObjectCollection configEntry = getModel().getEntryEntity("wtp_rulessettingentity");
        // Both grids are emptied first, so rebuilding does not duplicate rows.
        getModel().deleteEntryData("daydetailentry");
        getModel().deleteEntryData("periodentry");
        for(DynamicObject entry : configEntry){
            DynamicObject configDy = entry.getDynamicObject("incdecconfig");
            if(configDy == null){
                continue;
            }
            // Suit type "1" goes to the day grid and "2" to the period grid. Other values, and
            // stored rows with no config, appear in neither grid.
            String suitType = configDy.getString("suittype");
            if(HRStringUtils.equals("1",suitType)){
                int index = getModel().createNewEntryRow("daydetailentry");
                getModel().setValue("dayincdecconfig",configDy,index);
                // Records the stored row's id so updateToMainEntry can map this grid row back to
                // it. Unsaved stored rows give 0.
                getModel().setValue("daymainentryid",entry.getLong("id"),index);
            } else if (HRStringUtils.equals("2",suitType)){
                int index = getModel().createNewEntryRow("periodentry");
                getModel().setValue("periodincdecconfig",configDy,index);
                getModel().setValue("periodmainentryid",entry.getLong("id"),index);
            }
        }
        getView().updateView("daydetailentry");
        getView().updateView("periodentry");
    }

    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent){
        String hyName = hyperLinkClickEvent.getFieldName();
        String entryName = "";
        String configField = "";
        // Only the day and period number fields open a detail view; other link fields leave
        // entryName empty and nothing happens.
        if(HRStringUtils.equals("daynumber",hyName)){
            entryName = "daydetailentry";
            configField = "dayincdecconfig";
        } else if(HRStringUtils.equals("periodnumber",hyName)){
            entryName = "periodentry";
            configField = "periodincdecconfig";
        }
        if(HRStringUtils.isNotEmpty(entryName) && HRStringUtils.isNotEmpty(configField)){
            // Takes the config in the clicked row and opens its wtp_incdecconf detail view by
            // primary key.
            Object id = getModel().getEntryEntity(entryName).get(hyperLinkClickEvent.getRowIndex()).getDynamicObject(configField).getPkValue();
            WTCFormUtils.showDetailView(getView(),"wtp_incdecconf",id);
        }
    }

}

/*
 * Drives an exception-configuration sub-form of a parent view. The form has header fields (punch
 * card, original item, deal type) and a detail entry "entryentity". Before binding, it applies the
 * parent's lock state and loads data from the first custom parameter present ("nextsheet" JSON
 * object, then "exentryentitydata" list, then "nextsheetview" JSON array, then "exAttributeId").
 * The JSON paths rebuild each entry row through packEntryEntity inside beginInit/endInit, then
 * fill the row's rule and result display text. Add, modify and view operations need the parent's
 * "bsed" value and open detail forms. closedCallBack writes their returned data back into the
 * entry and re-runs the category A data check. Changing the deal type clears the entry; changing
 * the original item refreshes the rule display.
 */
package kd.wtc.wtp.formplugin.web.ex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

public class ExConfigPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final String BUTTON_DELETE = "deletebtn";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Stays false without a parent view, leaving delete, add and the header fields usable.
        boolean isLock = false;
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            isLock = WTCHisService.isLock(this.getView().getParentView());
        }
        // A locked parent hides both the delete button and the add label.
        this.getView().setVisible(!isLock,BUTTON_DELETE, "addlabelap");
        this.getView().setEnable(!isLock,"punchcardshow", "originalitemshowtwo", "dealtypeshow");
        // Only whether "new" is present is tested; a new sheet never shows delete and gets the
        // default card.
        String newJson = (String) getView().getFormShowParameter().getCustomParam("new");
        if (newJson != null) {
            getView().setVisible(Boolean.FALSE,BUTTON_DELETE);
            ExConfigViewService.setDefaultCard(getModel());
        }
        JSONObject customObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("nextsheet");
        JSONArray customObjectView = (JSONArray) this.getView().getFormShowParameter().getCustomParam("nextsheetview");
        List<Map<String,Object>> list = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exentryentitydata");
        // Precedence is the branch order. The two JSON paths also fill the display columns through
        // setEntryValue, while the list path leaves that to setEntryByList.
        if (customObject != null) {
            customObject(customObject);
            setEntryValue();
        }else if(list != null){
            ExConfigViewService.setEntryByList(list,getModel());
        }else if ( customObjectView != null){
            customObjectView(customObjectView);
            setEntryValue();
        }else {
            Object obj = this.getView().getFormShowParameter().getCustomParam("exAttributeId");
            // Integer or Long ids are widened to long; any other type or absence leaves 0, and
            // then no header value is set.
            long exAttributeId = 0;
            if(obj instanceof Integer){
                exAttributeId = ((Integer)obj).longValue();
            }else if ( obj instanceof Long){
                exAttributeId = (Long) obj;
            }
            if(exAttributeId != 0L){
                this.getModel().setValue("exattribute",exAttributeId);
                // The original item is looked up from the attribute id, so both header fields
                // point at the same attribute.
                this.getModel().setValue("originalitemshowtwo", ExRefConfigHelper.getOriItemId(exAttributeId));
            }
        }
        setTips();
    }

    /**
     * Maps each tip label key to the field key it describes; the label keys are used as they stand
     * in the layout.
     */
    private void setTips() {
        Map<String,String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("punchcardshowlabelap","punchcardshow");
        map.put("dealtypeshowlabelap","dealtypeshow");
        map.put("originalitemshowtwolabe","originalitemshow");
        ExConfigViewService.setTips(map,this.getView());
    }

    /**
     * For each row, four display texts are computed from that row: rule and result in non-step
     * form and in step form. All four are written whatever the deal type. updateView then
     * refreshes the grid so the new texts show.
     */
    private void setEntryValue() {
        DynamicObjectCollection entryData = getModel().getEntryEntity("entryentity");
        for(int index = 0;index < entryData.size(); index ++){
            DynamicObject eachDy = entryData.get(index);
            getModel().setValue("aruleshow", ExConfigService.getNoStepRuleStr(eachDy),index);
            getModel().setValue("aresultshow",ExConfigService.getNoStepResultStr(eachDy),index);
            getModel().setValue("bruleshow",ExConfigService.getStepRuleStr(eachDy),index);
            getModel().setValue("bresultshow",ExConfigService.getStepResultStr(eachDy),index);
        }
        getView().updateView("entryentity");
    }

    private void customObject(JSONObject customObject) {
        Object punchCardShow = customObject.get("punchcardshow");
        IDataModel model = getModel();
        // Loading runs in model init mode until endInit. This includes setting dealtypeshow, which
        // in propertyChanged would otherwise clear the entry.
        model.beginInit();
        if (punchCardShow != null) {
            model.setValue("punchcardshow", ((JSONObject) punchCardShow).get("id"));
        }

        Object orgItemShow = customObject.get("originalitemshowtwo");
        if (orgItemShow != null) {
            model.setValue("originalitemshowtwo", ((JSONObject) orgItemShow).get("id"));
        }

        // Written unconditionally, so a missing "dealtypeshow" key sets the field to null.
        model.setValue("dealtypeshow", customObject.getString("dealtypeshow"));

        JSONArray entryEntity = customObject.getJSONArray("entryentity");
        // Rows are replaced only when the JSON array has elements; an absent or empty array keeps
        // the existing rows.
        if(entryEntity != null && !entryEntity.isEmpty()){
            model.deleteEntryData("entryentity");
            // Creates exactly one blank row per JSON element, so row index i is filled from
            // element i.
            model.batchCreateNewEntryRow("entryentity",entryEntity.size());
            for(int index = 0;index < entryEntity.size(); index ++){
                JSONObject jsonObject = entryEntity.getJSONObject(index);
                packEntryEntity(index, jsonObject, model);
            }
        }
        model.endInit();
        // Refreshes the grid after endInit so the rows rebuilt in init mode are shown.
        getView().updateView("entryentity");
    }

    /**
     * Each array element is one entry row, and the header fields come from element 0 only. That
     * element must carry "punchcard" and "originalitem" objects. An empty array deletes every row
     * and leaves the header unchanged.
     */
    private void customObjectView(JSONArray customObjectView) {
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity",customObjectView.size());
        for (int index = 0;index < customObjectView.size();index ++){
            JSONObject jsonObject = customObjectView.getJSONObject(index);
            if(index == 0){
                model.setValue("punchcardshow",((JSONObject)jsonObject.get("punchcard")).get("id"));
                model.setValue("originalitemshowtwo",((JSONObject)jsonObject.get("originalitem")).get("id"));
                model.setValue("dealtypeshow",jsonObject.getString("dealtype"));
            }
            packEntryEntity(index,jsonObject,model);
        }
        model.endInit();
        getView().updateView("entryentity");

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // Runs after binding so the condition display and the operation-column visibility use the
        // loaded rows and the parent's state.
        ExConfigViewService.dealWithConditionShow(getView());
        ExConfigViewService.setOpColumnShow(this.getView().getParentView(), getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Deal-type changes drop all rows because rows built for one deal type do not carry over.
        // Original-item changes only re-render the rule text.
        String changeKey = args.getProperty().getName();
        if(HRStringUtils.equals("dealtypeshow",changeKey)){
            ExConfigViewService.clearEntryData(this.getView());
        }else if ( HRStringUtils.equals("originalitemshowtwo",changeKey)){
            ExConfigViewService.updateRuleShow(this.getView());
        }
    }

    /**
     * Fills one row at the given index. Scalar values are copied by key, with culvalue and
     * maxvalue as Integer and appointvalue as BigDecimal. For roundrule, punchcard and
     * originalitem, the "id" of the nested object is written, or null when the object is absent.
     */
    private void packEntryEntity(int index,JSONObject jsonObject,IDataModel model){
        JSONObject roundRule = jsonObject.getJSONObject("roundrule");
        JSONObject orgItem = jsonObject.getJSONObject("originalitem");
        JSONObject punchCard = jsonObject.getJSONObject("punchcard");
        JSONArray attItems = jsonObject.getJSONArray("attitems");
        String conditionFilter = jsonObject.getString("conditionfilter");
        // The raw condition string is stored in "conditionfilter", and its readable text from
        // ExConditionFilterService goes into "conditionfiltershow" for display.
        String conditionShow = ExConditionFilterService.getStrOfSettingCondition(conditionFilter);
        model.setValue("conditionfiltershow",conditionShow,index);
        model.setValue("conditionfilter",jsonObject.getString("conditionfilter"), index);
        model.setValue("are", jsonObject.getString("are"), index);
        model.setValue("culvalue", jsonObject.getInteger("culvalue"), index);
        model.setValue("culunit", jsonObject.getString("culunit"), index);
        model.setValue("logic", jsonObject.getString("logic"), index);
        model.setValue("bre", jsonObject.getString("bre"), index);
        model.setValue("maxvalue", jsonObject.getInteger("maxvalue"), index);
        model.setValue("maxunit", jsonObject.getString("maxunit"), index);
        model.setValue("roundrule",roundRule != null ? roundRule.getLong("id") : null ,index);
        model.setValue("dealmethod",jsonObject.getString("dealmethod"),index);
        model.setValue("dealtype",jsonObject.getString("dealtype"),index);
        model.setValue("appointvalue",jsonObject.getBigDecimal("appointvalue"),index);
        model.setValue("appointunit",jsonObject.getString("appointunit"),index);
        model.setValue("punchcard",punchCard != null ? punchCard.getLong("id"): null,index);
        model.setValue("originalitem",orgItem != null ? orgItem.getLong("id"):null,index);
        ExConfigViewService.setResultItem(attItems, model,index);
    }

    @Override
    public void registerListener(EventObject event) {
        // Controls are null-checked because the layout may omit either one.
        BasedataEdit showCard = (BasedataEdit)this.getView().getControl("punchcardshow");
        if(showCard != null){
            showCard.addBeforeF7SelectListener(this);
        }
        BasedataEdit origionalItemTwo = (BasedataEdit)this.getView().getControl("originalitemshowtwo");
        if(origionalItemTwo != null){
            origionalItemTwo.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
        String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        if(HRStringUtils.equals("punchcardshow",key)){
            IFormView parentView = this.getView().getParentView();
            WTCPageCache pageCache = new WTCPageCache(parentView);
            // Sibling sub-page ids of this form type are kept in the parent's page cache under
            // "wtp_exshiftset".
            List<String> pageIds = (List<String>)pageCache.get("wtp_exshiftset",List.class);
            List<Long> list = Lists.newArrayListWithExpectedSize(pageIds.size());
            for(int index = 0;index < pageIds.size(); index ++){
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                // Closed pages and pages without a model are skipped, so only live siblings add
                // card ids.
                if(subView == null || subView.getModel() == null){
                    continue;
                }
                DynamicObject subDy = subView.getModel().getDataEntity();
                Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy,"punchcardshow");
                list.add(cardId);
            }
            List<QFilter> appFileQFilter = Lists.newArrayListWithExpectedSize(1);
            // Hides every card already held by a sibling. For example, siblings holding cards 7
            // and 9 leave only the other cards selectable, listed by ascending index.
            QFilter idQFilter = new QFilter("id","not in",list);
            appFileQFilter.add(idQFilter);
            beforeF7SelectEvent.setCustomQFilters(appFileQFilter);
            ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().setOrderBy("index asc");
        }else if ( HRStringUtils.equals("originalitemshowtwo",key)){

            // A false result ends the method before the duration-item filter is added.
            boolean check = ExCommonViewService.checkBeSdBeforeF7SelectWithSubPage(this.getView(), beforeF7SelectEvent);
            if(!check){
                return;
            }
            // 数据类型维度过滤，只能时长
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    // 数据属性维度过滤，必须是保存的
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    // 过滤项目类型：明细项目、明细合计项目
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only "add", "modifyentry" and "see" are handled; every other operation passes through
        // unchanged.
        switch (operateKey){
            case "add"://对明细行进行新增
                IFormView parentView = this.getView().getParentView();
                // Detail rows cannot be edited until the parent has a "bsed" value; without it the
                // user gets a tip and the operation is cancelled.
                Object value = parentView.getModel().getValue("bsed");
                if (value == null) {
                    this.getView().showTipNotification(ExKDStringHelper.beSdCheck());
                    args.setCancel(true);
                    return;
                }
                String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
                // Deal type "A" with condition display enabled takes the condition-aware add path;
                // every other combination opens the plain detail add.
                if (HRStringUtils.equals("A", dealTypeShow) && ExConditionFilterService.showCondition()) {
                    // 按条件设置且有符合条件显示的
                    ExConfigViewService.dealWithAdd(getModel(),getView(),args,this);
                } else {
                    ExConfigViewService.addExConfigDetail(this, getModel(), getView());
                }
                break;
            // Falls through to "see", so modify and view share the "bsed" check and the edit call,
            // which receives the operation key to tell them apart.
            case "modifyentry":
            case "see"://修改或查看明细
                Object beSdObj = this.getView().getParentView().getModel().getValue("bsed");
                if (beSdObj == null) {
                    this.getView().showTipNotification(ExKDStringHelper.beSdCheck());
                    args.setCancel(true);
                    return;
                }
                ExConfigViewService.editExConfigDetail(this,getModel(),getView(),operateKey);
                break;
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // The add detail form returns under this exact action id. Edit forms are recognised when
        // editEntryIndex yields a row index of 0 or more.
        if (HRStringUtils.equals("wtp_exconfiguredetail", actionId)) {
            Map<String,Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
            // Null or empty return data leaves the model untouched and skips the data check.
            if(returnData == null || returnData.isEmpty()){
                return;
            }
            ExConfigViewService.detailClosedCallBack(returnData,getModel(),getView());
            checkChange();
        } else if (ExConfigService.editEntryIndex(actionId) >= 0) {
            Map<String,Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if(returnData == null || returnData.isEmpty()){
                return;
            }
            // The row index is derived again from the action id, so the edited data goes back to
            // the row that was opened.
            int row = ExConfigService.editEntryIndex(actionId);
            ExConfigViewService.editDetailClosedCallBack(returnData,getModel(),getView(),row);
            checkChange();
        }
    }

    /**
     * Re-validates every entry row after a detail form writes back. Deal type "B" is treated as
     * step mode; any other value, or null, is non-step.
     */
    private void checkChange(){
        DynamicObjectCollection entryData = getModel().getEntryEntity("entryentity");
        String dealTypeShow = (String) getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals("B",dealTypeShow);
        DynamicObject cardDy = (DynamicObject)getModel().getValue("punchcardshow");
        // A missing punch card passes a null name to the check rather than failing here.
        String punchCardName = cardDy == null ? null:cardDy.getString("name");
        ExConfigService.dataCheckCategoryA(getView(),entryData,isStep,false, punchCardName);
    }
}

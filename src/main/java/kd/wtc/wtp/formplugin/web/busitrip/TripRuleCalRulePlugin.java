/*
 * Drives a dialog that edits one travel rule row for a parent form's "entryentity" grid.
 * beforeBindData can prefill the dialog from a copied rule passed as the "model" parameter. Each
 * lookup field gets its own filter in beforeF7Select, and changing the travel type fills in
 * default attendance items. On save, beforeDoOperation runs its checks in a fixed order: duplicate
 * travel type, then date range condition, then limit scope. Each failed check shows one message
 * and cancels. A successful save returns the data entity to the parent view.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtTimeSource;
import kd.wtc.wtbs.common.predata.wtbd.PreDataTravelType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.formplugin.web.WTCDateRangeNohisEdit;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;

/**
 * 出差规则表单界面插件
 */
public class TripRuleCalRulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Maps a travel type id to a map from field name to attendance item id. It is filled once in
     * the static block, and handleChangeType is its only reader.
     */
    private static final Map<Long, Map<String, Long>> TRAVEL_TYPE_MAPPING = Maps.newHashMapWithExpectedSize(2);

    static {
        // 国内差旅：原考勤项目、计算项目
        Map<String, Long> inCountry = new HashMap<>(16);
        inCountry.put("originalprj", PreDataAttItem.PD_BT_1010_S);
        inCountry.put("resultprj", PreDataAttItem.PD_BT_1020_S);
        // 国外差旅：原考勤项目、计算项目
        Map<String, Long> outCountry = new HashMap<>(16);
        outCountry.put("originalprj", PreDataAttItem.PD_BT_1030_S);
        outCountry.put("resultprj", PreDataAttItem.PD_BT_1040_S);
        TRAVEL_TYPE_MAPPING.put(PreDataTravelType.PD_1010_S, inCountry);
        TRAVEL_TYPE_MAPPING.put(PreDataTravelType.PD_1020_S, outCountry);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The org arrives as a string and is stored as a Long. A blank value is skipped.
        String createOrgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        if (StringUtils.isNotBlank(createOrgId)) {
            this.getModel().setValue("createorg", Long.valueOf(createOrgId));
        }
        // 复制出差规则的model
        JSONObject model = (JSONObject) this.getView().getFormShowParameter().getCustomParam("model");
        if (Objects.nonNull(model)) {
            // Runs after the plain "createorg" parameter, so the copied model's org wins when both
            // are present.
            this.getModel().setValue("createorg", model.get("createorg"));
            // 出差类型
            this.getModel().setValue("traveltype", this.getBaseDataId(model, "traveltype"));
            this.getModel().setValue("travelmeter", this.getBaseDataId(model, "travelmeter"));
            this.getModel().setValue("travelchange", this.getBaseDataId(model, "travelchange"));
            this.getModel().setValue("travelsystem", this.getBaseDataId(model, "travelsystem"));
            // 日期范围条件
            TargetCondition dateRangeTargetCondition = this.getView().getControl("daterangtargetconditionap");
            dateRangeTargetCondition.setValue(model.getString("daterangecondition"));
            this.getModel().setValue("calculdes", model.get("calculdes"));
            this.getModel().setValue("limitscope", model.get("limitscope"));   //  范围限定
            // The model's keys differ from the form's fields: "originalatt" goes to "originalprj",
            // "roundrule" to "bfroundingrule" and "roundatt" to "resultprj". A missing key yields
            // null and clears the field.
            this.getModel().setValue("originalprj", this.getBaseDataId(model, "originalatt"));
            this.getModel().setValue("tripsource", this.getBaseDataId(model, "tripsource"));
            this.getModel().setValue("bfroundingrule", this.getBaseDataId(model, "roundrule"));
            this.getModel().setValue("resultprj", this.getBaseDataId(model, "roundatt"));
            TargetCondition targetCondition = this.getView().getControl("targetconditionap");
            // Reads "limitscope" back from the model just set, so the condition control shows the
            // copied limit scope.
            targetCondition.setValue((String) this.getModel().getValue("limitscope"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        if ("save".equals(((AbstractOperate) evt.getSource()).getOperateKey())) {
            boolean haveSame = false;
            Object tpType = this.getModel().getValue("traveltype");
            // With no travel type the save is cancelled and no message is shown.
            if (tpType == null) {
                evt.setCancel(true);
                return;
            }
            long travelTypeId = ((DynamicObject) this.getModel().getValue("traveltype")).getLong("id");
            IFormView parentView;
            // Any action id other than "editrow" is treated as a new row and compared with every
            // travel type chosen in the parent. For example, if the parent holds types 10 and 20,
            // choosing 20 is a duplicate.
            if (!"editrow".equals(this.getView().getFormShowParameter().getCloseCallBack().getActionId())) {
                // 针对于保存时出差类型是否选中做一个前置校验
                Long[] chosenIds = WTCFormUtils.getChosenIds(this.getView().getParentView(), "traveltype");
                if (Arrays.stream(chosenIds).anyMatch(id -> id.longValue() == travelTypeId)) {
                    haveSame = true;
                }
            } else if ("editrow".equals(this.getView().getFormShowParameter().getCloseCallBack().getActionId())) {
                // The index may arrive as an Integer or a String. Any other type leaves it null,
                // and the duplicate check is skipped.
                Object editIndexObj = this.getView().getFormShowParameter().getCustomParam("editIndex");
                if (editIndexObj != null) {
                    List<Long> list = Lists.newArrayListWithExpectedSize(4);
                    Integer entryCurrentRowIndex = null;
                    if (editIndexObj instanceof Integer) {
                        entryCurrentRowIndex = (Integer) editIndexObj;
                    } else if (editIndexObj instanceof String) {
                        entryCurrentRowIndex = Integer.parseInt((String) editIndexObj);
                    }
                    parentView = this.getView().getParentView();
                    if (parentView != null && entryCurrentRowIndex != null) {
                        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
                        // The edited row itself is left out. For example, with rows typed A, B and
                        // C and row 1 being edited, the list is [A, C]. Keeping B passes, while
                        // switching to A is a duplicate.
                        for (int index = 0; index < entryEntity.size(); index++) {
                            if (index != entryCurrentRowIndex) {
                                // 把这个地方的主数据id取出来
                                list.add(entryEntity.get(index).getDynamicObject("traveltype").getLong("id"));
                            }
                        }
                        if (list.contains(travelTypeId)) {
                            haveSame = true;
                        }
                    }
                }
            }
            if (haveSame) {
                evt.setCancel(true);
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("已存在该{0}类型的规则，请重新选择。", "TravelRuleEdit_3"
                        , BillTypeEnum.EVECTIONBILL.getBillName()));
                return;
            }
            // The date range is checked before the limit scope. Each failure returns at once, so
            // only the first problem is reported.
            TargetCondition dateCondition = this.getView().getControl("daterangtargetconditionap");
            String dateRangeJson = dateCondition.getValue();
            if (dateRangeJson != null) {
                if (dateRangeJson.length() > 2000) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("字段“日期范围”输入长度超出限定范围[0,2000]。", "TravelRuleEdit_5"));
                    evt.setCancel(true);
                    return;
                }
                if (dateRangeJson.contains("is_or_isSub")) {
                    // 中止保存动作
                    this.getView().showTipNotification(ExKDStringHelper.gradeDateError());
                    evt.setCancel(true);
                    return;
                }
            }
            // On false the method stops before the preview text and the date range JSON are
            // written to the model.
            boolean validConditionResult = WTCDateRangeNohisEdit.validCondition(this.getView(), evt, dateRangeJson);
            if (!validConditionResult) {
                return;
            }
            // Both fields are written only after every date range check has passed.
            this.getModel().setValue("calculname", RulePreviewUtil.getConditionPreviewStr(dateRangeJson));
            this.getModel().setValue("daterangecondition", dateRangeJson);
            // 校验范围限定
            String value = ((TargetCondition) this.getView().getControl("targetconditionap")).getValue();
            // An empty limit scope clears the description but leaves "limitscope" unchanged.
            if (!HRStringUtils.isEmpty(value)) {
                if (value.length() > 2000) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("字段“限定条件”输入长度超出限定范围[0,2000]。", "TravelRuleEdit_6"));
                    evt.setCancel(true);
                    return;
                }
                if (value.contains("is_or_isSub")) {
                    // 中止保存动作
                    this.getView().showTipNotification(ExKDStringHelper.gradeLimitError());
                    evt.setCancel(true);
                    return;
                }
                // 校验条件数据
                RuleValidateInfo info = RuleValidateUtil.validCondition(value, true);
                // 校验通过则回写描述和条件，不通过则提示
                if (info.isSuccess()) {
                    String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(value);
                    this.getModel().setValue("calculdes", conditionPreviewStr);
                    this.getModel().setValue("limitscope", value);
                } else {
                    evt.setCancel(true);
                    // All validation messages are joined with commas into one notification.
                    this.getView().showTipNotification(String.join(",", info.getMsgList()));
                }
            } else {
                this.getModel().setValue("calculdes", "");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A missing or failed result sends nothing back to the parent.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        if ("save".equals(operateKey)) {
            // The parent receives the whole data entity, including the preview and condition
            // strings written in beforeDoOperation.
            this.getView().returnDataToParent(this.getModel().getDataEntity());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit baseMeter = (BasedataEdit) this.getControl("travelmeter");
        baseMeter.addBeforeF7SelectListener(this);
        BasedataEdit baseChange = (BasedataEdit) this.getControl("travelchange");
        baseChange.addBeforeF7SelectListener(this);
        BasedataEdit baseTravelSystem = (BasedataEdit) this.getControl("travelsystem");
        baseTravelSystem.addBeforeF7SelectListener(this);
        BasedataEdit baseOriginal = (BasedataEdit) this.getControl("originalprj");
        baseOriginal.addBeforeF7SelectListener(this);
        BasedataEdit baseResultPrj = (BasedataEdit) this.getControl("resultprj");
        baseResultPrj.addBeforeF7SelectListener(this);
        BasedataEdit tripSource = (BasedataEdit) this.getView().getControl("tripsource");
        // The null check lets the form work when no "tripsource" control exists.
        if (tripSource != null){
            tripSource.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        Control source = (Control) event.getSource();
        String key = source.getKey();
        // The trip source lookup is limited to two preset time source ids. Returning here skips
        // the generic filters further down.
        if (HRStringUtils.equals("tripsource",key)){
            List<Long> ids = new ArrayList<>(2);
            ids.add(PreDataOtTimeSource.PD_1010_S);
            ids.add(PreDataOtTimeSource.PD_1020_S);
            QFilter qFilter = new QFilter("id", "in", ids);
            event.addCustomQFilter(qFilter);
            return;
        }
        // 原考勤项目/计算项目选择项
        if (StringUtils.equalsAny(key, "originalprj", "resultprj")) {
            // The items already chosen in either field are excluded from both lookups, so one item
            // cannot serve as both original and result. With neither chosen, the exclusion list is
            // empty.
            DynamicObject orgAttItem = this.getModel().getDataEntity().getDynamicObject("originalprj");
            DynamicObject resAttItem = this.getModel().getDataEntity().getDynamicObject("resultprj");
            List<Long> ids = new ArrayList<>(4);
            if(Objects.nonNull(orgAttItem)){
                ids.add((Long) orgAttItem.getPkValue());
            }
            if(Objects.nonNull(resAttItem)){
                ids.add((Long) resAttItem.getPkValue());
            }
            event.addCustomQFilter(new QFilter("id","not in",ids));
            QFilter qFilter;
            // 限定为时长类型的考勤项目
            if (StringUtils.equals(key, "originalprj")) {
                qFilter = AttItemFilterHelper.dataTypeFilter(
                                Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(
                                AttItemFilterHelper.issaveQFilter(true).and(
                                                AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type,
                                                        AttItemItemType.DETAIL_SUM_ITEM.type}))
                                        .or(AttItemFilterHelper.issaveQFilter(false)));
            } else {
                qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(AttItemFilterHelper.issaveQFilter(true))
                        .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type,
                                AttItemItemType.DETAIL_SUM_ITEM.type}));
            }
            event.addCustomQFilter(qFilter);
        }
        // 过滤项，排除当前所选数据并按生效日期限制
        if (!StringUtils.equalsAny(key, "travelmeter", "travelchange", "originalprj", "resultprj")) {
            // 只取类型为TP的数据
            if ("travelsystem".equals(key)) {
                List<QFilter> filters = Collections.singletonList(new QFilter("type", "=", "TP"));
                event.setCustomQFilters(filters);
            }
            return;
        }
        // The effective date comes from the show parameter, not the model. If it is missing or
        // cannot be parsed it becomes null, and the lookup is cancelled.
        Date date = WTCDateUtils.str2Date((String) this.getView().getFormShowParameter().getCustomParam("bsed"), null);
        if (date == null) {
            this.getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            event.setCancel(true);
            return;
        }
        List<QFilter> filters = Arrays.asList(
                new QFilter("id", "!=", this.getBaseDataId(this.getModel(), key)), new QFilter("firstbsed", "<=", date));
        filters.forEach(event::addCustomQFilter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // 规则日期变更时同步到限定条件控件
        if ("ruledate".equals(name)) {
            // "ruledate" serves only to carry a date into the condition control, and it is then
            // cleared. Clearing fires this handler again with a null date, which the null check
            // ignores.
            Date ruleDate = (Date) this.getModel().getValue("ruledate");
            if (ruleDate != null) {
                ((TargetCondition) this.getView().getControl("targetconditionap"))
                        .setDate(HRDateTimeUtils.format(ruleDate, "yyyy-MM-dd"));
                // 清空工具的值
                this.getModel().setValue("ruledate", null);
            }
        }
        if ("traveltype".equals(name)) {
            this.handleChangeType(args);
        }
    }

    private void handleChangeType(PropertyChangedArgs args) {
        // An empty change set or a cleared travel type leaves the attendance item fields
        // untouched.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        DynamicObject newValue = (DynamicObject) args.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        Long type = newValue.getLong("id");
        // 预置的国内/国外差旅，带出原考勤项目和计算项目
        if (PreDataTravelType.PRESET_ARR.contains(type)) {
            Map<String, Long> attendItem = TRAVEL_TYPE_MAPPING.get(type);
            this.getModel().setValue("originalprj", attendItem.get("originalprj"));
            this.getModel().setValue("resultprj", attendItem.get("resultprj"));
        }
    }

    /**
     * Reads the id from a nested object of the copied JSON model, or returns null when the key is
     * absent.
     */
    private Long getBaseDataId(JSONObject model, String key) {
        JSONObject object = model.getJSONObject(key);
        return object == null ? null : object.getLong("id");
    }

    /**
     * Reads the id of the base data currently selected in the given field, or returns null when
     * the field is empty.
     */
    private Long getBaseDataId(IDataModel model, String key) {
        DynamicObject object = model.getDataEntity().getDynamicObject(key);
        return object == null ? null : (Long) object.getLong("id");
    }

}

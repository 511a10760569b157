/*
 * Drives the popup that edits one detail row of a trace rule and hands the row back to the opener.
 * In beforeBindData the form is filled from custom parameters: the existing row as JSON when
 * editing or viewing, or item defaults from the attribute id when adding. The opener is either
 * wtp_exconfig or a wtp_exshiftset form nested under it. Changes to deal method or appoint unit
 * re-run the same visibility logic used at load. The sure button runs check, then returnData
 * builds a map of field values plus computed display strings, returns it to the parent and closes.
 */
package kd.wtc.wtp.formplugin.web.ex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * 溯源规则明细表编辑页面
 * 新增：弹出编辑，源单为溯源规则/时间类型面板
 * 修改：弹出页面、查看
 */
public class ExConfigureDetailPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    
    /**
     * Control keys used for visibility toggling, click registration and collapsing the condition
     * container.
     */
    private static final String BUTTON_CLOSE = "close";
    private static final String BUTTON_CANCEL = "cancel";
    private static final String BUTTON_SURE = "sure";
    private static final String LABELAP_LABELAP21 = "labelap21";
    private static final String FLEX_CONFITIONFLEX = "confitionflex";
    private static final String LAP_ROUNDRULELAP = "roundrulelap";

    
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // In VIEW status only the close button shows; in any other status cancel and sure show
        // instead.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        boolean isView = OperationStatus.VIEW == status;
        this.getView().setVisible(isView, BUTTON_CLOSE);
        this.getView().setVisible(!isView, BUTTON_CANCEL, BUTTON_SURE);
        // The dealtype passed by the opener wins over the one stored in the row JSON, which
        // customObject reads only when this is empty; dealtype "A" is treated as not stepped when
        // saving.
        String dealType = (String) this.getView().getFormShowParameter().getCustomParam("dealtypeshow");
        this.getModel().setValue("dealtype", dealType);
        // The original item cannot be picked here; it only comes from the row JSON or the
        // originalitemshowtwo parameter.
        this.getView().setEnable(Boolean.FALSE, "originalitem");
        
        //根据参数设置条件过滤是否显示
        boolean showCondition = (Boolean) this.getView().getFormShowParameter().getCustomParam("showcondition");
        this.getView().setVisible(showCondition, FLEX_CONFITIONFLEX);
        this.getModel().setValue("showcondition", showCondition);
        ExConfigViewService.dealWithCondition(this.getView(), "conditionfilter");
        
        // A row JSON means edit or view; without one the form is a new row.
        JSONObject customObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("exconfigdetail");
        if (customObject != null) {
            //查看和编辑
            customObject(customObject, dealType);
        } else {
            //新增
            Object obj = this.getView().getFormShowParameter().getCustomParam("exAttributeId");
            // The attribute id is accepted only as an Integer or a Long; any other type, or none,
            // leaves 0, so no original or result item defaults are applied.
            long exAttributeId = 0;
            if(obj instanceof Integer) {
                exAttributeId = ((Integer)obj).longValue();

            }
            else if(obj instanceof Long) {
                exAttributeId = (Long)obj;
            }
            if (exAttributeId != 0) {
                ExConfigViewService.setOrgItemShow(exAttributeId, this.getModel());
                ExConfigViewService.setResultItemShow(exAttributeId, this.getModel());
            }

            //需要设置默认值
            if (HRStringUtils.equals("B", dealType)) {
                // A new stepped row starts as method "A", which hides the appoint unit and value
                // fields.
                dealWithDealMethod("A", null);
            }
        }

        // 当界面有可以不变更明细字段的值时
        String oriItemIdStr = (String) this.getView().getFormShowParameter().getCustomParam("originalitemshowtwo");
        // Runs after both branches, so a passed original item id overrides the one loaded from the
        // row JSON.
        if(HRStringUtils.isNotEmpty(oriItemIdStr)){
            this.getModel().setValue("originalitem", Long.valueOf(oriItemIdStr));
        }

        //将父面板的创建组织设置为本页面的创建组织
        IFormView parentView = this.getView().getParentView();
        // Without a parent view there is no creating org to copy, so the remaining setup stops
        // here.
        if (parentView == null) {
            return;
        }
        if (HRStringUtils.equals("wtp_exconfig", parentView.getFormShowParameter().getFormId())) {
            this.getModel().setValue("createorg", this.getView().getParentView().getModel().getValue("createorg"));
        } else if (HRStringUtils.equals("wtp_exshiftset", parentView.getFormShowParameter().getFormId())) {
            // Under wtp_exshiftset the creating org lives on the grandparent, one level above the
            // shift set form.
            this.getModel().setValue("createorg", this.getView().getParentView().getParentView().getModel().getValue("createorg"));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //父面板被锁定时，条件控件也置灰
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // The condition control is set read-only when the rule form that owns this row is locked;
        // for a shift set opener that is the grandparent.
        TargetCondition control = (TargetCondition) this.getView().getControl("conditionfilter");
        if (HRStringUtils.equals("wtp_exconfig", parentView.getFormShowParameter().getFormId())) {
            if (WTCHisService.isLock(parentView)) {
                ExConfigViewService.setFormStatus(control);
            }
        } else if (HRStringUtils.equals("wtp_exshiftset", parentView.getFormShowParameter().getFormId())) {
            if (WTCHisService.isLock(parentView.getParentView())) {
                ExConfigViewService.setFormStatus(control);
            }
        }
        String dealMethod = (String) this.getModel().getValue("dealmethod");
        // Runs after binding so the round rule follows the dealmethod value that customObject
        // loaded.
        this.getView().setVisible(HRStringUtils.equals(dealMethod, "A"), "roundrule", LAP_ROUNDRULELAP);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        Container conFlex = this.getView().getControl(FLEX_CONFITIONFLEX);
        if(conFlex != null) {
            JSONObject customObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("exconfigdetail");
            // The condition area starts collapsed unless an existing row has a condition that is
            // neither empty nor the unlimited marker string; a new row always starts collapsed.
            boolean isCollapse = true;
            if (customObject != null) {
                String condition = customObject.getString("conditionfilter");
                boolean haveCondition = HRStringUtils.isNotEmpty(condition)
                        && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
                isCollapse = !haveCondition;
            }
            conFlex.setCollapse(isCollapse);
        }
    }

    /**
     * Copies the row JSON into the model. dealmethod and appointunit are set before
     * dealWithDealMethod so that visibility matches them, and the stored appointvalue goes into
     * the day, hour or minute field that matches the unit.
     */
    private void customObject(JSONObject customObject, String dealType) {
        JSONObject roundRule = customObject.getJSONObject("roundrule");
        JSONObject orgItem = customObject.getJSONObject("originalitem");
        JSONArray attItems = customObject.getJSONArray("attitems");
        //筛选条件
        String condition = customObject.getString("conditionfilter");
        boolean haveCondition = HRStringUtils.isNotEmpty(condition)
                && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
        // An empty condition or the unlimited marker leaves the condition control untouched.
        if (haveCondition) {
            TargetCondition control = (TargetCondition) this.getView().getControl("conditionfilter");
            control.setValue(condition);
        }

        //范围
        this.getModel().setValue("are", customObject.getString("are"));
        //单位数值
        this.getModel().setValue("culvalue", customObject.getInteger("culvalue"));
        this.getModel().setValue("culunit", customObject.getString("culunit"));
        this.getModel().setValue("bre", customObject.getString("bre"));
        Integer maxValue = customObject.getInteger("maxvalue");
        // dealWithMaxValue stores 86401 when the user leaves the maximum blank, so any value above
        // 86400 shows up here as a blank field again instead of a number the user never entered.
        if (maxValue != null && maxValue.compareTo(Integer.valueOf(86400)) > 0) {
            //给置为空，不处理此值
            this.getModel().setValue("maxvalue", null);
        } else {
            this.getModel().setValue("maxvalue", maxValue);
        }
        this.getModel().setValue("maxunit", customObject.getString("maxunit"));
        this.getModel().setValue("roundrule",
                roundRule != null ? roundRule.getLong("id") : null);

        String dealMethod = customObject.getString("dealmethod");
        this.getModel().setValue("dealmethod", dealMethod);
        if (StringUtils.isEmpty(dealType)) {
            dealType = customObject.getString("dealtype");
            this.getModel().setValue("dealtype", dealType);
        }
        //指定单位
        String appointUnit = customObject.getString("appointunit");
        this.getModel().setValue("appointunit", appointUnit);
        if (HRStringUtils.equals("B", dealType)) {
            dealWithDealMethod(dealMethod, appointUnit);
        }

        // Method "A" rows are saved with appointvalue 0, so no appoint field is filled. Day values
        // are decimals, while hour and minute values are integers; a day row must carry
        // appointvalue, because a null string cannot become a BigDecimal.
        if (!HRStringUtils.equals("A", dealMethod)) {
            if (HRStringUtils.equals("day", appointUnit)) {
                this.getModel().setValue("dayappointvalue", new BigDecimal(customObject.getString("appointvalue")));
            } else if (HRStringUtils.equals("hour", appointUnit)) {
                this.getModel().setValue("hourappointvalue",
                        customObject.getInteger("appointvalue"));
            } else {
                //否则为分钟
                this.getModel().setValue("minuteappointvalue",
                        customObject.getInteger("appointvalue"));
            }
        }
        //原明细
        this.getModel().setValue("originalitem", orgItem != null ? orgItem.getLong("id") : 0L);
        //结果明细
        ExConfigViewService.setResultItem(attItems, this.getModel());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only deal method and appoint unit affect layout. String.valueOf turns a null into
        // "null", which matches neither "A" nor a unit, so the appoint fields show with the minute
        // field selected.
        String changeKey = args.getProperty().getName();
        if (HRStringUtils.equals("dealmethod", changeKey) || HRStringUtils.equals("appointunit", changeKey)) {
            String dealMethod = String.valueOf(this.getModel().getValue("dealmethod"));
            String appointUnit = String.valueOf(this.getModel().getValue("appointunit"));
            dealWithDealMethod(dealMethod, appointUnit);
            handleRound(dealMethod);
        }
    }

    /**
     * The round rule field and its label panel apply only to method "A".
     */
    private void handleRound(String dealMethod) {
        this.getView().setVisible(HRStringUtils.equals(dealMethod, "A"), "roundrule", LAP_ROUNDRULELAP);
    }

    /**
     * Method "A" hides the appoint label, unit and all value fields. Any other method shows
     * exactly one value field for the unit: day, hour, or minute for anything else, including
     * null.
     */
    private void dealWithDealMethod(String dealMethod, String appointUnit) {
        boolean show = HRStringUtils.equals("A", dealMethod);
        this.getView().setVisible(!show, LABELAP_LABELAP21, "appointunit", "dayappointvalue", "hourappointvalue", "minuteappointvalue");

        if (HRStringUtils.equals("day", appointUnit)) {
            this.getView().setVisible(Boolean.TRUE, "dayappointvalue");
            this.getView().setVisible(Boolean.FALSE, "hourappointvalue", "minuteappointvalue");
        } else if (HRStringUtils.equals("hour", appointUnit)) {
            this.getView().setVisible(Boolean.TRUE, "hourappointvalue");
            this.getView().setVisible(Boolean.FALSE, "dayappointvalue", "minuteappointvalue");
        } else {
            //否则为分钟
            this.getView().setVisible(Boolean.TRUE, "minuteappointvalue");
            this.getView().setVisible(Boolean.FALSE, "hourappointvalue", "dayappointvalue");
        }

        // The unit branch above always makes one value field visible, so method "A" has to hide
        // them again afterwards.
        if (show) {
            this.getView().setVisible(Boolean.FALSE,
                    "dayappointvalue",
                    "hourappointvalue", "minuteappointvalue");
        }
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the sure button routes clicks to this plugin's click handler.
        Button button = this.getView().getControl(BUTTON_SURE);
        if (button != null) {
            button.addClickListener(this);
        }

        // Both item pickers share beforeF7Select, which narrows their lists the same way.
        BasedataEdit periodFilter = this.getView().getControl("originalitem");
        if (periodFilter != null) {
            periodFilter.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit mulBasedataEdit = this.getView().getControl("attitems");
        if (mulBasedataEdit != null) {
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both item pickers are limited by the effective date bsed on the rule form: the parent
        // for wtp_exconfig, or the grandparent for wtp_exshiftset. Any other opener gets no
        // filter.
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();

        if (StringUtils.equalsAny(key, "attitems", "originalitem")) {
            //把当前生效日期带入
            Date beSd;
            if (HRStringUtils.equals("wtp_exconfig", this.getView().getParentView().getFormShowParameter().getFormId())) {
                //从父面板中取生效日期
                IFormView parentView = this.getView().getParentView();
                beSd = parentView.getModel().getDataEntity().getDate("bsed");
            } else if (HRStringUtils.equals("wtp_exshiftset", this.getView().getParentView().getFormShowParameter().getFormId())) {
                IFormView parentView = this.getView().getParentView().getParentView();
                beSd = parentView.getModel().getDataEntity().getDate("bsed");
            } else {
                return;
            }
            boolean checkResult = ExCommonViewService.checkBeSdBeforeF7Select(beSd, this.getView(), beforeF7SelectEvent);
            // When the date check reports false, the method returns without adding the item
            // filter.
            if(!checkResult){
                return;
            }
            // Only saved attendance items of duration data type whose item type is detail or
            // detail-sum are offered.
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);

        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), BUTTON_SURE)) {
            // The maximum is captured before check, because dealWithMaxValue may write the 86401
            // default into the entity. It is restored on every failure path so the form does not
            // show that default.
            Object maxValueObj = this.getModel().getValue("maxvalue");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // dealtype "A" means not stepped, and dealmethod "B" means an appointed value.
            boolean noStep = HRStringUtils.equals("A", dataEntity.getString("dealtype"));
            String dealMethod = dataEntity.getString("dealmethod");
            boolean isAppoint = HRStringUtils.equals("B", dealMethod);
            boolean checkResult = check(dataEntity, noStep, isAppoint);
            if (!checkResult) {
                //在后台计算给上了值，不再更新
                this.getModel().setValue("maxvalue", maxValueObj);
                return;
            }
            boolean showCondition = dataEntity.getBoolean("showcondition");
            String conditionFilter = null;
            // A true result leads to validating and returning the condition, while false returns
            // the unlimited marker with a null condition. When the condition area is hidden it
            // stays true, with a null condition.
            boolean emptyJudge = true;
            if (showCondition) {
                TargetCondition control = (TargetCondition) this.getView().getControl("conditionfilter");
                conditionFilter = control.getValue();
                //判断是非无限制
                emptyJudge = ExConditionFilterService.emptyConditionJsonDeal(conditionFilter);
                if (emptyJudge) {
                    boolean conditionCheck = ExConditionFilterService.checkConditionJson(conditionFilter, this.getView(), ExKDStringHelper.sceneConditionDtoError(), ExKDStringHelper.gradeSceneError());
                    if (!conditionCheck) {
                        this.getModel().setValue("maxvalue", maxValueObj);
                        return;
                    }
                }
            }
            returnData(dataEntity, noStep, isAppoint, emptyJudge, conditionFilter);
        }
    }

    /**
     * Builds the map passed to the parent. Rows that are not stepped, or not appointed, get
     * appointvalue 0 with unit "minute"; putIfAbsent below keeps that "minute" instead of the
     * model's unit. Stepped appointed rows take the appointvalue that dealWithAppointValue just
     * normalized.
     */
    private void returnData(DynamicObject dataEntity, boolean noStep, boolean isAppoint, boolean emptyJudge, String conditionFilter) {
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        if (noStep || !isAppoint) {
            //不分段或非指定
            map.put("appointvalue", BigDecimal.ZERO);
            map.put("appointunit", "minute");
        } else {
            //分段
            map.put("appointvalue", dataEntity.get("appointvalue"));
        }
        //筛选条件
        //未配置或否无限制为无限制
        if (emptyJudge) {
            map.put("conditionfiltershow", ExConditionFilterService.getStrOfSettingCondition(conditionFilter));
            map.put("conditionfilter", conditionFilter);
        } else {
            map.put("conditionfiltershow", ExConditionFilterService.getUnLimitStr());
            map.put("conditionfilter", null);
        }

        //设置四舍五入结果值
        String dealMethod = String.valueOf(this.getModel().getValue("dealmethod"));
        // The round rule is cleared from the model before it is read into the map, so rows with
        // any method other than "A" always return a null round rule.
        if (!HRStringUtils.equals(dealMethod, "A")) {
            //将四舍五入置为空
            this.getModel().setValue("roundrule", null);
        }

        //取出数据
        map.put("are", this.getModel().getValue("are"));
        map.put("culvalue", this.getModel().getValue("culvalue"));
        map.put("culunit", this.getModel().getValue("culunit"));
        map.put("bre", this.getModel().getValue("bre"));
        //最大值
        map.put("maxvalue", this.getModel().getValue("maxvalue"));
        map.put("maxunit", this.getModel().getValue("maxunit"));
        map.put("roundrule", this.getModel().getValue("roundrule"));
        map.put("dealmethod", this.getModel().getValue("dealmethod"));
        //指定单位
        map.putIfAbsent("appointunit", this.getModel().getValue("appointunit"));
        //原明细
        map.put("originalitem", this.getModel().getValue("originalitem"));
        //处理类型
        map.put("dealtype", this.getModel().getValue("dealtype"));
        //结果明细
        map.put("attitems", this.getModel().getValue("attitems"));

        //其它计算得到的值
        map.put("aruleshow", ExConfigService.getNoStepRuleStr(dataEntity));
        map.put("aresultshow", ExConfigService.getNoStepResultStr(dataEntity));
        map.put("bruleshow", ExConfigService.getStepRuleStr(dataEntity));
        map.put("bresultshow", ExConfigService.getStepResultStr(dataEntity));
        // The data is returned before the form closes, so the parent receives it while this view
        // still exists.
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    /**
     * Runs the checks in order: required fields, current value, appointed time (stepped appointed
     * rows only), then maximum. The first failure shows its message and stops the rest.
     */
    private boolean check(DynamicObject dataEntity, boolean noStep, boolean isAppoint) {
        //规则/结果 原明细/结果明细必填
        List<String> keyList = getCheckColumnList(dataEntity, noStep, isAppoint);
        if (!ExConfigViewService.check(keyList, dataEntity, this.getView())) {
            return false;
        }
        //校验当前值
        if (!checkCurValue(dataEntity)) {
            return false;
        }
        //校验指定后的时间
        if (!noStep) {
            if (isAppoint && !dealWithAppointValue(dataEntity)) {
                return false;
            }
        }
        //校验最大值
        return dealWithMaxValue(dataEntity, noStep);
    }

    /**
     * Reads the value field for the chosen unit, checks its range and writes it into appointvalue.
     * Days must lie in (0, 1], hours in 1 to 24 and minutes in 0 to 1440. For example, hour 8
     * becomes appointvalue 8, and day 1.5 is rejected.
     */
    private boolean dealWithAppointValue(DynamicObject dataEntity) {
        String appointUnit = dataEntity.getString("appointunit");
        BigDecimal appointValue;
        if (HRStringUtils.equals("day", appointUnit)) {
            appointValue = dataEntity.getBigDecimal("dayappointvalue");
            // The required-field check has already run for the chosen field, so the day value is
            // expected to be filled here.
            if (appointValue.compareTo(BigDecimal.ZERO) <= 0 || appointValue.compareTo(BigDecimal.ONE) > 0) {
                this.getView().showTipNotification(ExKDStringHelper.checkDayTimeValue());
                return false;
            }
        } else if (HRStringUtils.equals("hour", appointUnit)) {
            int hour = dataEntity.getInt("hourappointvalue");
            if (hour < 1 || hour > 24) {
                this.getView().showTipNotification(ExKDStringHelper.checkHourTimeValue());
                return false;
            }
            appointValue = new BigDecimal(String.valueOf(hour));
        } else {
            //否则为分钟
            int minute = dataEntity.getInt("minuteappointvalue");
            if (minute < 0 || minute > 1440) {
                this.getView().showTipNotification(ExKDStringHelper.checkMinuteTimeValue());
                return false;
            }
            appointValue = new BigDecimal(String.valueOf(minute));
        }
        dataEntity.set("appointvalue", appointValue);
        return true;

    }

    /**
     * Applies only to stepped rows. A blank maximum becomes 86401 in the current value's unit, one
     * above the accepted range, which customObject turns back into a blank on reload. A filled
     * maximum must be from 1 to 86400 and must pass ExConfigService.checkValue against the other
     * values.
     */
    private boolean dealWithMaxValue(DynamicObject dataEntity, boolean noStep) {
        if (!noStep) {
            Object maxValueObj = dataEntity.get("maxvalue");

            if (maxValueObj == null) {
                //未填写最大值时，把默认的最大值置上
                dataEntity.set("maxvalue", 86401);
                dataEntity.set("maxunit", dataEntity.getString("culunit"));

            } else {
                int maxValue = dataEntity.getInt("maxvalue");
                if (maxValue == 0) {
                    this.getView().showTipNotification(ExKDStringHelper.maxValueCheck());
                    return false;
                }
                if (maxValue < 0 || maxValue > 86400) {
                    this.getView().showTipNotification(ExKDStringHelper.checkMaxValue());
                    return false;
                }
                boolean comPareValue = ExConfigService.checkValue(this.getView(), dataEntity, false);
                if (!comPareValue) {
                    this.getView().showTipNotification(ExKDStringHelper.compareValue());
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * With operator ">=", a current value of 0 is rejected through an error tip on the culvalue
     * field. Otherwise any value from 0 to 86400 passes, for example "<" with 0.
     */
    private boolean checkCurValue(DynamicObject dataEntity) {
        boolean are = HRStringUtils.equals(">=", dataEntity.getString("are"));
        int curValue = dataEntity.getInt("culvalue");
        if (are && curValue == 0) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ExKDStringHelper.curValueCheck());
            fieldTip.setFieldKey("culvalue");
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            List<FieldTip> tipsList = Lists.newArrayList(fieldTip);
            this.getView().showFieldTips(tipsList);
            return false;
        }
        if (curValue < 0 || curValue > 86400) {
            this.getView().showTipNotification(ExKDStringHelper.checkCurValue());
            return false;
        }
        return true;
    }

    /**
     * Builds the required-field list for ExConfigViewService.check. Stepped rows add bre and
     * dealmethod. Appointed stepped rows add only the value field for the chosen unit, with minute
     * used for anything other than day or hour.
     */
    private List<String> getCheckColumnList(DynamicObject dataEntity, boolean noStep, boolean isAppoint) {
        List<String> keyList = Lists.newArrayListWithCapacity(16);
        keyList.add("are");
        //单位数值0是有意义
        Object obj = dataEntity.get("culvalue");
        // culvalue is required only when null, because 0 is a valid entry that a required check
        // would reject.
        if (obj == null) {
            keyList.add("culvalue");
        }
        keyList.add("culunit");
        keyList.add("originalitem");
        keyList.add("attitems");
        //分段
        if (!noStep) {
            keyList.add("bre");
            keyList.add("dealmethod");
        }
        if (!noStep) {
            if (isAppoint) {
                //查询其中的时间
                String appointUnit = dataEntity.getString("appointunit");
                if (HRStringUtils.equals("day", appointUnit)) {
                    keyList.add("dayappointvalue");
                } else if (HRStringUtils.equals("hour", appointUnit)) {
                    keyList.add("hourappointvalue");
                } else {
                    keyList.add("minuteappointvalue");
                }
            }
        }
        return keyList;
    }

}

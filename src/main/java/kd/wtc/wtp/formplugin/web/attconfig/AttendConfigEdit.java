/*
 * Keeps a rule-engine condition control ("shiftcondition") in step with the text field
 * "shiftconditionjson_tag": the control is loaded from the field before binding and written back
 * to it on save. On save, the condition is validated when certain day-mode options are chosen.
 * setMustInput recomputes required fields from "attenddays" and "attenddaysse" after binding and
 * on every property change. The condition control is locked after binding and after each
 * operation, and cleared after a successful save-and-new.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.property.DecimalProp;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 考勤配置
 */
public class AttendConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        // 使用tag字段中保存的shiftconditionjson回填条件控件
        String shiftConditionJson =
            getModel().getDataEntity().getString("shiftconditionjson_tag");
        // Only a non-blank stored JSON is pushed into the control, so a new record keeps the
        // control's own empty state.
        if (StringUtils.isNotBlank(shiftConditionJson)) {
            TargetCondition shiftCondition = this.getControl("shiftcondition");
            shiftCondition.setValue(shiftConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setMustInput();
        //锁定上班时间条件
        WTCFormUtils.lockCondition(getView(), "shiftcondition");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

        DynamicObject entity = this.getModel().getDataEntity();
        // Validation applies only to saves where "attenddays" is A or "attenddaysse" is A or B;
        // other options skip the condition entirely.
        if (WTCFormUtils.isSave(evt.getOperationKey()) && ("A".equals(entity.getString("attenddays")) ||
                "A".equals(entity.getString("attenddaysse")) ||
                "B".equals(entity.getString("attenddaysse")))) {
            TargetCondition shiftCondition =
                this.getView().getControl("shiftcondition");
            String shiftConditionJson = shiftCondition.getValue();

            // Any condition containing the "is_or_isSub" operator is rejected before the general
            // rule check runs.
            if (HRStringUtils.isNotEmpty(shiftConditionJson) && shiftConditionJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(ResManager.loadKDString(
                    "暂不支持“等于/...的下级”，请重新选择其他选项。",
                    "ExPushRulePlugin_6", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }

            // The rule engine validates the JSON. On failure, all messages are shown joined by
            // commas and the save is cancelled.
            RuleValidateInfo result = RuleValidateUtil.validCondition(shiftConditionJson, false);

            if (!result.isSuccess()) {
                this.getView().showTipNotification(String.join(",", result.getMsgList()));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Copies the control's JSON into the tag field so the saved record carries the condition
        // that beforeBindData later restores.
        if (WTCFormUtils.isSave(args)) {
            // 保存时将条件控件的值写入tag字段shiftconditionjson_tag
            TargetCondition shiftCondition =
                this.getView().getControl("shiftcondition");
            String shiftConditionJson = shiftCondition.getValue();
            this.getModel().setValue("shiftconditionjson_tag", shiftConditionJson);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        //锁定上班时间条件
        WTCFormUtils.lockCondition(getView(), "shiftcondition");
        //点击保存并新增后清空上班时间条件
        if (args.getSource() instanceof SaveAndNew && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // Cleared only when the source is SaveAndNew and the result reports success, so a
            // failed save keeps the user's condition.
            TargetCondition shiftCondition = this.getControl("shiftcondition");
            shiftCondition.clear();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Every property change recomputes the required flags, whatever field changed.
        setMustInput();
    }

    /**
     * 固定天数和自定义类必录判断
     */
    private void setMustInput() {
        // "fixdays" is required when "attenddays" is B, "fixdaysse" when "attenddaysse" is C, and
        // "customplugin" when "attenddaysse" is D. A zero in either day field is replaced by the
        // default of that field's DecimalProp. These writes sit between beginInit and endInit, and
        // updateView redraws both fields afterwards.
        IDataModel model = this.getModel();
        model.getDataEntity().beginInit();
        // 固定天数必录
        ((FieldEdit) this.getControl("fixdays"))
            .setMustInput("B".equals(model.getValue("attenddays")));
        ((FieldEdit) this.getControl("fixdaysse"))
            .setMustInput("C".equals(model.getValue("attenddaysse")));
        ((FieldEdit) this.getControl("customplugin"))
            .setMustInput("D".equals(model.getValue("attenddaysse")));
        if (BigDecimal.ZERO.compareTo(model.getDataEntity().getBigDecimal("fixdays")) == 0){
            model.setValue("fixdays",
                    ((DecimalProp)((FieldEdit) this.getControl("fixdays")).getProperty()).getDefValue());
        }
        if (BigDecimal.ZERO.compareTo(model.getDataEntity().getBigDecimal("fixdaysse")) == 0){
            model.setValue("fixdaysse",
                    ((DecimalProp) ((FieldEdit) this.getControl("fixdaysse")).getProperty()).getDefValue());
        }
        model.getDataEntity().endInit();
        this.getView().updateView("fixdays");
        this.getView().updateView("fixdaysse");
    }

    /**
     * 监听事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit customPlugin = (BasedataEdit) this.getView().getControl("customplugin");
        customPlugin.addBeforeF7SelectListener(this);
    }

    /**
     * 触发F7
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit proprety = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = proprety.getKey();
        // The "customplugin" picker lists only records registered for the attendance-config
        // entry-and-exit interface.
        if (HRStringUtils.equals(key, "customplugin")) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("interface", "=",
                PreInterfaceRegister.PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE));
        }
    }
}

/*
 * Keeps a rule-engine TargetCondition control ('targetconditionap') in step with the stored JSON
 * field 'daterangecondition' on a vacation base-setting edit form. When the form loads,
 * beforeBindData copies the saved JSON into the control, and afterBindData locks the control when
 * WTCHisService reports the view as locked. On save, beforeDoOperation validates the control's
 * JSON and writes it back to 'daterangecondition' only if it passes. Changes to 'bsed' pass that
 * date on to the control, and new records start with an empty condition.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class VaBaseSetDataRangeEdit extends HRDataBaseEdit {

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();

        // Only a change to 'bsed' triggers any work here.
        switch (name) {
            case "bsed":
                updateDateRangeDate();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 未设置动作或动作为新增数据页面则表示为新增的表单
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final String hisAction = (String) customParams.get("his_action");
        // A missing or empty 'his_action', or the 'open_insert_new_data_page' action, marks a new
        // record, so both the control and the stored JSON start empty. Other actions keep the
        // loaded data.
        boolean flag = HRStringUtils.isEmpty(hisAction)
                || HRStringUtils.equals("open_insert_new_data_page", hisAction);
        if (flag) {
            ((TargetCondition) getControl("targetconditionap")).setValue("");
            this.getModel().setValue("daterangecondition", null);
        }
    }

    /**
     * 更新目标条件日期
     */
    private void updateDateRangeDate() {
        Date bsed = (Date) this.getModel().getValue("bsed");
        // The date goes to the control as 'yyyy-MM-dd' text, and a null bsed clears the control's
        // date.
        if (bsed != null) {
            ((TargetCondition) this.getView().getControl("targetconditionap")).setDate(HRDateTimeUtils.format(bsed, "yyyy-MM-dd"));
        } else {
            ((TargetCondition) this.getView().getControl("targetconditionap")).setDate(null);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String shiftConditionJson = getModel().getDataEntity().getString("daterangecondition");
        // A blank stored value is not pushed to the control.
        if (StringUtils.isNotBlank(shiftConditionJson)) {
            ((TargetCondition) getControl("targetconditionap")).setValue(shiftConditionJson);
        }
    }

    /**
     * 绑定数据后的操作区域内容锁定处理
     * @param e 卡片界面事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 内容锁定处理
        this.lockCondition();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (WTCFormUtils.isSave(args)) {
            // 保存前校验日期范围条件规则是否有错
            String shiftConditionJson = ((TargetCondition) getView().getControl("targetconditionap")).getValue();
            // Condition JSON containing 'is_or_isSub' is rejected with a tip before rule
            // validation runs, and the save is cancelled.
            if (shiftConditionJson != null && shiftConditionJson.contains(("is_or_isSub"))) {
                this.getView().showTipNotification(ExKDStringHelper.gradeError());
                args.setCancel(true);
                return;
            }
            // On failure, every message from the validator is joined with commas into one tip. On
            // success the JSON is copied into 'daterangecondition' before the save proceeds; this
            // is the only place the control's value is written to that field.
            RuleValidateInfo info = RuleValidateUtil.validCondition(shiftConditionJson, false);
            if (!info.isSuccess()) {
                args.setCancel(true);
                this.getView().showTipNotification(String.join(",", info.getMsgList()));
            } else {
                // 校验通过则保存日期范围条件数据
                this.getModel().setValue("daterangecondition", shiftConditionJson);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Applies the lock again after each operation, so the control's page state follows
        // WTCHisService.isLock for the current view.
        super.afterDoOperation(afterDoOperationEventArgs);
        // 内容锁定处理
        this.lockCondition();
    }

    /**
     * 内容锁定处理
     */
    private void lockCondition() {
        // The control is set to 'view' when WTCHisService.isLock is true and to 'edit' otherwise;
        // updateView then sends the new state to the client.
        TargetCondition targetconditionap = (TargetCondition) this.getView().getControl("targetconditionap");
        String pageState = "edit";
        if (WTCHisService.isLock(this.getView())) {
            pageState = "view";
        }
        targetconditionap.setPageState(pageState);
        this.getView().updateView("targetconditionap");
    }
}

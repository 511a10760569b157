/*
 * Drives the date-range condition of a trip rule through the TargetCondition control
 * "targetconditionap", whose JSON is stored in the "daterangecondition" field. Before binding, the
 * stored JSON is loaded into the control. After binding, the control is put in view or edit state.
 * When "bsed" changes, the control is given that date. On save, the control's JSON is checked and
 * validated. Only if it passes is it copied back to "daterangecondition"; otherwise the save is
 * cancelled with a tip.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 *@Description 出差规则（日期范围）编辑页面
 */
public class TripBaseSetDataRangeEdit extends HRDataBaseEdit {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // With no "his_action", or with "open_insert_new_data_page", any condition carried into
        // the new record is cleared. Other actions keep the value the new data was created with.
        String hisAction = (String) customParams.get("his_action");
        // 详情页新建
        if(HRStringUtils.isEmpty(hisAction) ||
                HRStringUtils.equals("open_insert_new_data_page", hisAction)) {
            this.getModel().getDataEntity().set("daterangecondition", "");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only "bsed" is handled; every other property change is ignored here.
        switch (name) {
            case "bsed":
                updateDateRangeDate();
                break;
            default:
                break;
        }
    }

    private void updateDateRangeDate() {
        // The control gets the date as a "yyyy-MM-dd" string, or null when "bsed" is cleared.
        Date bsed = (Date)getModel().getValue("bsed");
        if(bsed != null) {
            ((TargetCondition) this.getView().getControl("targetconditionap")).setDate(HRDateTimeUtils.format(bsed, "yyyy-MM-dd"));
        } else {
            ((TargetCondition)this.getView().getControl("targetconditionap")).setDate(null);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // A blank stored value leaves the control as it is, so a new record opens with an empty
        // condition.
        String shiftConditionJson = this.getModel().getDataEntity().getString("daterangecondition");
        if (StringUtils.isNotBlank(shiftConditionJson)) {
            ((TargetCondition) this.getControl("targetconditionap")).setValue(shiftConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The lock state is applied after binding, so the control's page state is fixed once the
        // view's data is loaded.
        lockCondition();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (WTCFormUtils.isSave(args)) {
            // The control, not the model field, holds the condition being edited, so it is read
            // fresh at save time.
            String shiftConditionJson = ((TargetCondition) this.getView().getControl("targetconditionap")).getValue();
            // JSON containing "is_or_isSub" is rejected before general validation. A null value
            // skips this check and goes straight to validCondition.
            if((shiftConditionJson != null && shiftConditionJson.contains("is_or_isSub"))) {
                this.getView().showTipNotification(ExKDStringHelper.gradeError());
                args.setCancel(true);
                return;
            }
            RuleValidateInfo info = RuleValidateUtil.validCondition(shiftConditionJson, false);
            if (!info.isSuccess()) {
                List<String> msgList = info.getMsgList();
                args.setCancel(true);
                // The failure messages are joined with commas after the prefix. For example,
                // messages "a" and "b" give "适用日期范围:a,b".
                String dateRangeTip = ResManager.loadKDString("适用日期范围:", "TripBaseSetDataRangeEdit_01", "wtc-wtp-formplugin");
                this.getView().showTipNotification(dateRangeTip + String.join(",", msgList));
                return;
            }
            // This is reached only after both checks pass, so the saved field always holds
            // validated control JSON.
            getModel().setValue("daterangecondition", shiftConditionJson);
        }
    }

    private void lockCondition() {
        TargetCondition condition = (TargetCondition) this.getView().getControl("targetconditionap");
        // The condition control is read-only exactly when WTCHisService.isLock reports the view as
        // locked.
        String pageState = WTCHisService.isLock(this.getView()) ? "view" : "edit";
        condition.setPageState(pageState);
    }
}

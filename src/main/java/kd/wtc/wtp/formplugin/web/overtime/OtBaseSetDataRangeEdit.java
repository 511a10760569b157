/*
 * Edits a history-managed date range record through one condition control with key
 * "customcontrolap", whose JSON is kept in the daterangecondition field. Before binding, the
 * control gets its path replacement map and the stored JSON, and a new record clears both control
 * and field. Changing bsed sets the control's date, and saving checks the control's JSON and
 * writes it to the field only when valid. After binding and after a successful submit, unsubmit,
 * audit, unaudit or confirmchange, the control switches between view and edit by the history lock
 * state.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 加班基准日期范围编辑界面
 *
 */
public class OtBaseSetDataRangeEdit extends HRDataBaseEdit {

    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolap");

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        if ("bsed".equals(evt.getProperty().getName())) {
            updateDateRangeDate();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String hisAction = (String)customParams.get("his_action");
        // A missing his_action or the open_insert_new_data_page action counts as a fresh record,
        // so any condition carried into the new data is cleared from the control and the field.
        if (HRStringUtils.isEmpty(hisAction) || HRStringUtils.equals("open_insert_new_data_page", hisAction)) {
            this.ruleConditionService.setView(this.getView()).setValue("");
            this.getModel().setValue("daterangecondition",null);
        }
    }

    private void updateDateRangeDate() {
        Date bsed =  (Date)this.getModel().getValue("bsed");
        // A null bsed clears the control's date rather than leaving the previous one in place.
        if (bsed != null){
            ruleConditionService.setView(this.getView()).setDate( HRDateTimeUtils.format(bsed,"yyyy-MM-dd"));
        }else{
            ruleConditionService.setView(this.getView()).setDate(null);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        //替换字段做转换
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        replaceMap.put("otsimpledaterange.wtp_otsimpledaterangestd", "otsimpledaterange.wtbd_stddaterange");
        ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);
        String shiftConditionJson = this.getModel().getDataEntity().getString("daterangecondition");
        // A blank stored JSON is not loaded, leaving the control as set up above.
        if (StringUtils.isNotBlank(shiftConditionJson)) {
            ruleConditionService.setView(this.getView()).setValue(shiftConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        lockCondition();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if(WTCFormUtils.isSave(args)){
            String shiftConditionJson = ruleConditionService.setView(this.getView()).getValue();
            // JSON containing is_or_isSub is rejected before validation, cancelling the save.
            if (shiftConditionJson != null && shiftConditionJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(ExKDStringHelper.gradeError());
                args.setCancel(true);
                return;
            }

            RuleValidateInfo info = RuleValidateUtil.validCondition(shiftConditionJson, false);
            if (!info.isSuccess()){
                args.setCancel(true);
                this.getView().showTipNotification(String.join(",", info.getMsgList()));
            }else{
                // The field is written only after validation succeeds; on failure the save is
                // cancelled and the field keeps its previous value.
                this.getModel().setValue("daterangecondition",shiftConditionJson);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            // After any of these operations succeeds, the lock state is read again and the
            // control's page state refreshed.
            if (Lists.newArrayList("submit", "unsubmit", "audit", "unaudit", "confirmchange")
                            .contains(operateKey)) {
                lockCondition();
            }
        }
    }

    private void lockCondition() {
        boolean locked = WTCHisService.isLock(getView());
        // A locked record shows its condition read-only in view state; otherwise the control is
        // editable.
        String pageState = locked ? "view" : "edit";
        this.ruleConditionService.setView(this.getView()).setPageState(pageState);
    }
}

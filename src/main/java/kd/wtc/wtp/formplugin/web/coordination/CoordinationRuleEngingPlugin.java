/*
 * Panel for editing one rule, made of a rule-condition control and a rule-result control that
 * share the scene id passed in by the opener. On open it either loads the condition, result, name
 * and number passed in as custom params, or generates a new number and uses it as both name and
 * number. The "status" param sets the page state and which buttons are shown. On confirm, each
 * control's JSON is copied into a model field and validated, and a successful confirm returns the
 * four values to the parent and closes the panel.
 */
package kd.wtc.wtp.formplugin.web.coordination;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.controls.RuleResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;

/**
 * @Description 考勤对接-规则引擎(简单的规则引擎面板)
 */
public class CoordinationRuleEngingPlugin extends HRDynamicFormBasePlugin {

    private RuleCondition getRuleCondition() {
        return this.getControl("ruleconditionap");
    }

    private RuleResult getRuleResult() {
        return this.getControl("ruleresultap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Both controls must get the same scene id before any value is set on them.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String sceneId = parameter.getCustomParam("sceneId");
        this.getRuleCondition().setScene(sceneId);
        this.getRuleResult().setScene(sceneId);

        Map<String, Object> customParams = parameter.getCustomParams();
        // Only the presence of the "edit" key matters; its value is never read.
        if (customParams.containsKey("edit")) {
            this.getRuleCondition().setValue((String) parameter.getCustomParam("condition"));
            this.getRuleResult().setValue((String) parameter.getCustomParam("result"));
            this.getModel().setValue("name", parameter.getCustomParam("name"));
            this.getModel().setValue("number", parameter.getCustomParam("number"));
        } else {
            // 获取编码
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("wtp_coordinationconf");
            // The blank wtp_coordinationconf object is only used as input to the code rule; it
            // gets the max end date as createtime and is not stored here.
            dynamicObject.set("createtime", WTCDateUtils.getMaxEndDate());
            String code = CodeRuleServiceHelper.getNumber("wtp_coordinationconf", dynamicObject, null);
            this.getModel().setValue("name", code);
            this.getModel().setValue("number", code);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object customParam = this.getView().getFormShowParameter().getCustomParam("status");
        // A missing status means EDIT; a value such as " view " is trimmed and upper-cased to
        // "VIEW".
        String pageState = customParam == null ? "EDIT" : customParam.toString().toUpperCase().trim();
        this.getRuleCondition().setPageState(pageState);
        this.getRuleResult().setPageState(pageState);
        // EDIT hides close, VIEW hides confirm and cancel, and any other state leaves all three
        // buttons visible.
        if ("EDIT".equals(pageState)) {
            this.getView().setVisible(false, "close");
        } else if ("VIEW".equals(pageState)) {
            this.getView().setVisible(false, "confirm", "cancel");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) args.getSource();
            String operateKey = op.getOperateKey();
            if ("confirm".equals(operateKey)) {
                // validSave cancels the operation on a failed check, but the data-changed flag is
                // cleared whether or not it cancels.
                this.validSave(args);
                this.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * The condition JSON is written to "conditions" before it is validated, so the model holds it
     * even on failure; the result is read and validated only when the condition passes.
     */
    private void validSave(BeforeDoOperationEventArgs args) {
        // 规则条件
        String conditionJson = this.getRuleCondition().getValue();
        this.getModel().setValue("conditions", conditionJson);
        if (!RuleEngingService.validCondition(this.getView(), args, conditionJson)) {
            args.setCancel(true);
            return;
        }
        // 规则项
        String resultJson = this.getRuleResult().getValue();
        this.getModel().setValue("results", resultJson);
        if (!RuleEngingService.validRuleResult(this.getView(), args, resultJson)) {
            args.setCancel(true);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 保存成功关闭面板
        if ("confirm".equals(operateKey) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            DynamicObject pageDy = this.getModel().getDataEntity();
            String conditions = pageDy.getString("conditions");
            String results = pageDy.getString("results");
            // The map size is four because exactly four keys are put in.
            Map<String, String> map = Maps.newHashMapWithExpectedSize(4);
            map.put("condition", conditions);
            map.put("result", results);
            map.put("name", pageDy.getString("name"));
            map.put("number", pageDy.getString("number"));
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    /**
     * 适用日期变更
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if (HRStringUtils.equals("ruledate", key)) {
            // Uses the new value of the first change; an empty change set gives null and the
            // method returns.
            Date newData = (Date) WTCCollectionIndexUtil.getEleFromArr(e.getChangeSet(), 0).map(ChangeData::getNewValue).orElse(null);
            if (null == newData) {
                return;
            }
            // If the page cache has a "ruleDateFormat" entry, that pattern is used; otherwise the
            // date is formatted as yyyy-MM-dd.
            String dateFormat = this.getView().getPageCache().get("ruleDateFormat");
            if (dateFormat == null) {
                dateFormat = "yyyy-MM-dd";
            }
            String data = HRDateTimeUtils.format(newData, dateFormat);
            this.getRuleCondition().setDate(data);
            this.getRuleResult().setDate(data);
            // Clearing the field runs this handler again with a null value, which the null check
            // above stops.
            this.getModel().setValue("ruledate", null);
        }
    }
}

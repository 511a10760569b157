/*
 * Backs the dialog where one rule is designed with a condition control, a result control and name,
 * description and number fields. Before binding, it points both controls at the scene and policy
 * passed as show parameters. When the parent passes an "entryrulelist" map, as it does when
 * viewing or editing, it fills the fields from that map. On save it copies each control's JSON
 * into the model, validates it, and checks the name against the parent's rule rows, cancelling the
 * save on any failure. After a successful save it returns the conditions, results, the whole rule
 * as JSON and the serialized description to the parent view. Tips and the plan start date "bsed"
 * are read from the grandparent view.
 */
package kd.wtc.wtp.formplugin.web.ruleenging;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.controls.RuleResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

public class RuleEngingSetPlugin extends HRBaseDataCommonEdit {

    private RuleCondition getRuleCondition() {
        return (RuleCondition) this.getControl("ruleconditionap");
    }

    private RuleResult getRuleResult() {
        return (RuleResult) this.getControl("ruleresultap");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The sceneid and policyid parameters must be present, since toString is called on them
        // directly.
        String sceneid = parameter.getCustomParam("sceneid").toString();
        this.getRuleCondition().setScene(sceneid);
        String policyId = parameter.getCustomParam("policyid").toString();
        this.getRuleCondition().setPolicy(policyId);
        String ruleName = RuleEngingService.getRuleName();
        // The generated rule name is kept only when the parent passed no rule map; otherwise the
        // passed rule number replaces it.
        ruleName = fillDataByViewAndEdit(parameter, ruleName);
        this.getModel().setValue("number", ruleName);
        this.getRuleResult().setScene(sceneid);
        // 更新规则顶部Tips信息
        setTips();
        // Values filled in during binding are cleared from the dirty flag.
        this.getModel().setDataChanged(false);
    }

    private void setTips() {
        // 顶部的提示信息,从一张表单传递而来
        String tips = this.getView().getParentView().getParentView().getPageCache().get("tips");
        // Empty or missing tips hide the whole tips panel instead of showing a blank field.
        if (HRStringUtils.isEmpty(tips)) {
            this.getView().setVisible(false, "tipsflex");
        } else {
            this.getModel().setValue("tips", tips);
        }
    }

    private String fillDataByViewAndEdit(FormShowParameter parameter, String ruleName) {
        // 判断从父界面带的内容是否为空,查看和编辑都会带值,可以直接判断
        Object customParam = parameter.getCustomParam("entryrulelist");
        if (customParam != null) {
            // The map keys rulenumber, rulename, filtercondition, filterresult and ruledescript
            // are read as passed; condition and result strings go straight into the two controls.
            Map<String, Object> ruleMap = (Map) customParam;
            ruleName = String.valueOf(ruleMap.get("rulenumber"));
            this.getModel().setValue("name", ruleMap.get("rulename"));
            String filterCondition = String.valueOf(ruleMap.get("filtercondition"));
            this.getRuleCondition().setValue(filterCondition);
            String filterResult = String.valueOf(ruleMap.get("filterresult"));
            this.getRuleResult().setValue(filterResult);
            this.getModel().setValue("description", ruleMap.get("ruledescript"));
        }
        return ruleName;
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 锁表了，设置页面为样式为不可编辑
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Boolean isLock = (Boolean) parameter.getCustomParam("isLock");
        // Only an explicit Boolean.TRUE locks the page; then name and description are disabled,
        // both controls are set to VIEW, and save/closepage are swapped for close.
        if (Boolean.TRUE.equals(isLock)) {
            this.getView().setEnable(false, "name", "description");
            this.getRuleResult().setPageState("VIEW");
            this.getRuleCondition().setPageState("VIEW");
            this.getView().setVisible(Boolean.FALSE, "closepage", "save");
            this.getView().setVisible(Boolean.TRUE, "close");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) args.getSource();
            String operateKey = op.getOperateKey();
            // On save, validSave runs first and checkNameRepeat runs after it even if validSave
            // has cancelled, so a duplicate name is still reported.
            if ("save".equals(operateKey)) {
                validSave(args);
                checkNameRepeat(args);
                this.getModel().setDataChanged(false);
            }
        }
    }

    private void checkNameRepeat(BeforeDoOperationEventArgs args) {
        String name = String.valueOf(this.getModel().getValue("name"));
        String number = String.valueOf(this.getModel().getValue("number"));
        // The check is skipped when either the name or the number is empty.
        if (HRStringUtils.isEmpty(name) || HRStringUtils.isEmpty(number)) {
            return;
        }
        // 界面中的数据
        DynamicObjectCollection entryDys = this.getView().getParentView().getModel().getEntryEntity("entryrulelist");
        for (int i = 0; i < entryDys.size(); i++) {
            DynamicObject entryDy = entryDys.get(i);
            // The row with the same rule number is the rule being edited, so its own name is not a
            // duplicate.
            if (number.equals(entryDy.getString("rulenumber"))) {
                continue;
            }
            if (name.equals(entryDy.getString("rulename"))) {
                // The row number shown is 1-based; a match at index 2 reports row 3, and each
                // clashing row raises its own notification.
                this.getView().showErrorNotification(
                    ResManager.loadResFormat(ResManager.loadKDString("“规则名称”与第%s行名称重复。",
                        "RuleEngingSetPlugin_0", "wtc-wtp-formplugin"), "RuleEngingSetPlugin_0",
                        "wtc_wtp_formplugin", i + 1));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 保存成功后将数据返回父页面
        if ("save".equals(operateKey) && args.getOperationResult().isSuccess()) {
            DynamicObject pageDy = this.getModel().getDataEntity();
            String conditions = pageDy.getString("conditions");
            String results = pageDy.getString("results");
            // Sized for the four entries put below.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("conditions", conditions);
            map.put("results", results);
            // 整个json数据放到父页面,view可以看到
            map.put("ruleDesign", RuleEngingService.convertDynamicObjectToJson(this.getModel().getDataEntity()));
            // The localized description is passed as a Base64 serialized string, not as plain
            // text.
            map.put("description", WTCSerializationUtils.serializeToBase64(pageDy.getLocaleString("description")));
            this.getView().returnDataToParent(map);
        }
    }

    /**
     * 保存之前的校验
     */
    private void validSave(BeforeDoOperationEventArgs args) {
        // Each control's JSON is written into its model field before it is checked, and each
        // failed check cancels the save and stops the later checks.
        String conditionJson = this.getRuleCondition().getValue();
        this.getModel().setValue("conditions", conditionJson);
        if (!RuleEngingService.validCondition(this.getView(), args, conditionJson)) {
            args.setCancel(true);
            return;
        }
        String resultJson = this.getRuleResult().getValue();
        this.getModel().setValue("results", resultJson);
        if (!RuleEngingService.validRuleResult(this.getView(), args, resultJson)) {
            args.setCancel(true);
            return;
        }
        // planFlag picks the plan enum and rule form id; requireNonNull throws if the flag matches
        // no plan.
        String planFlag = (String) this.getView().getFormShowParameter().getCustomParam("planFlag");
        // The plan start date comes from the "bsed" field of the grandparent view's data entity.
        Date startDate = this.getView().getParentView().getParentView().getModel().getDataEntity()
                .getDate("bsed");
        String planName = Objects.requireNonNull(RuleEngingConstants.Plan.getPlanEnum(planFlag)).getPlanName().loadKDString();
        String ruleFormId = RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        // 返回结果时间是否小于方案开始时间
        String tips = RuleEngingService.compareBsedWithPlanFirstBsed(resultJson, startDate, ruleFormId, planName ,ResManager.loadKDString("返回结果","RuleEngingSetPlugin_1", "wtc-wtp-formplugin"));
        if (HRStringUtils.isNotEmpty(tips)) {
            this.getView().showTipNotification(tips);
            args.setCancel(true);
            return;
        }

        // The plan-specific custom validator runs last, only after all the other checks have
        // passed.
        tips = RuleEngingService.getInstance().customValidator(resultJson,planFlag,startDate);
        if (HRStringUtils.isNotEmpty(tips)) {
            this.getView().showTipNotification(tips);
            args.setCancel(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // ruledate works as a one-shot input: its value is sent to both controls and then cleared.
        if (HRStringUtils.equals("ruledate", key)) {
            // 获取修改的值
            Date newData = (Date) WTCCollectionIndexUtil
                .getEleFromArr(e.getChangeSet(), 0).map(ChangeData::getNewValue).orElse(null);
            // Clearing the field below fires this handler again with null, which returns here.
            if (null == newData) {
                return;
            }
            String dateFormat = this.getView().getPageCache().get("ruleDateFormat");
            if (dateFormat == null) {
                // Without a cached "ruleDateFormat", the date is formatted with the pattern
                // yyyy-MM-dd.
                dateFormat = "yyyy-MM-dd";
            }
            String data = HRDateTimeUtils.format(newData, dateFormat);
            this.getRuleCondition().setDate(data);
            this.getRuleResult().setDate(data);
            this.getModel().setValue("ruledate", null);
        }
    }
}

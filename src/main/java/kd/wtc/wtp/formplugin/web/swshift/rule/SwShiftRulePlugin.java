/*
 * Backs a dialog that edits one shift rule opened from a parent page. When new data is created, it
 * copies createorg from the parent's model and fills fields from the custom show parameters.
 * Before an F7 lookup, it filters the policy and base-set lookups, the base sets by the parent's
 * bsed date. After a successful save, it checks the rule scope, sends the edited values back to
 * the parent as strings and closes. Loading and reading the scope both use the condition key
 * "customcontroswllimit", so they address the same condition control.
 */
package kd.wtc.wtp.formplugin.web.swshift.rule;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.swshift.SwShiftPlanService;

/**
 * @Description 灵动班次规则动态表单插件
 */
public class SwShiftRulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(SwShiftRulePlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both F7 fields route to this plugin's beforeF7Select, which tells them apart by property
        // name; the null checks let the form lack either control without failing.
        BasedataEdit basedataEdit = this.getControl("swshiftpolicy");
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }

        basedataEdit = this.getControl("swshiftbaseset");
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 数据模型创建后，将界面参数和控件数据结合
     *
     * @param event
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);

        // The parent page id locates the opening view without running its plugins; if no parent
        // view is found, createorg is left unset.
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        if (parentView != null) {
            this.getModel().setValue("createorg", parentView.getModel().getValue("createorg"));
        }

        // Runs after createorg is copied, filling the remaining fields from the show parameters.
        initValue();
    }

    /**
     * Custom parameters arrive as strings and are parsed to Integer or Long, so a non-numeric
     * value throws NumberFormatException; an empty or absent parameter leaves its field untouched.
     */
    private void initValue() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String operate = (String) formShowParameter.getCustomParam("operate");
        // entryseq and basedataid are restored only when operate is "editentry"; for example,
        // entryseq "3" sets the field to 3.
        if ("editentry".equals(operate)) {
            String entrySeq = (String) formShowParameter.getCustomParam("entryseq");
            if (!HRStringUtils.isEmpty(entrySeq)) {
                this.getModel().setValue("entryseq", Integer.parseInt(entrySeq));
            }

            String basedataId = (String) formShowParameter.getCustomParam("basedataid");
            if (!HRStringUtils.isEmpty(basedataId)) {
                this.getModel().setValue("basedataid", Long.parseLong(basedataId));
            }
        }

        String swShiftBaseSetIdStr = (String) formShowParameter.getCustomParam("swshiftbaseset");
        if (!HRStringUtils.isEmpty(swShiftBaseSetIdStr)) {
            this.getModel().setValue("swshiftbaseset", Long.parseLong(swShiftBaseSetIdStr));
        }

        String swPolicyIdStr = (String) formShowParameter.getCustomParam("swshiftpolicy");
        if (!HRStringUtils.isEmpty(swPolicyIdStr)) {
            this.getModel().setValue("swshiftpolicy", Long.parseLong(swPolicyIdStr));
        }

        String limitScope = (String) formShowParameter.getCustomParam("limitscope");
        if (!HRStringUtils.isEmpty(limitScope)) {
            // Loads the scope string into the condition control keyed "customcontroswllimit", the
            // same key read back after save.
            RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontroswllimit");
            ruleConditionService.setView(this.getView());
            ruleConditionService.setValue(limitScope);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only a successful save returns data; other operations and failed saves keep the dialog
        // open.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey())
            && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            DynamicObject dataObj = this.getModel().getDataEntity();
            RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontroswllimit");
            ruleConditionService.setView(this.getView());
            String value = ruleConditionService.getValue();
            // 验证规则范围是否合法
            String errorMsg = SwShiftPlanService.getInstance().validateCondition(value);
            // A non-empty error message shows a tip and returns before returnDataToParent, so
            // nothing is sent back and the dialog stays open.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showTipNotification(errorMsg);
                return;
            }

            // Every value goes back as a string under the same keys initValue reads, and operate
            // is echoed unchanged from the show parameters.
            Map<String, String> returnMap = Maps.newHashMap();
            returnMap.put("operate", (String) this.getView().getFormShowParameter().getCustomParam("operate"));
            returnMap.put("limitscope", ruleConditionService.getValue());
            returnMap.put("entryseq", dataObj.getString("entryseq"));
            returnMap.put("swshiftbaseset", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataObj, "swshiftbaseset")));
            returnMap.put("swshiftpolicy", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataObj, "swshiftpolicy")));
            returnMap.put("basedataid", String.valueOf(dataObj.getLong("basedataid")));
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String f7Name = beforeF7SelectEvent.getProperty().getName();
        // 灵动班次政策
        if ("swshiftpolicy".equals(f7Name)) {
            // Policy choices are limited to records whose type equals "SW".
            beforeF7SelectEvent.addCustomQFilter(new QFilter("type", "=", "SW"));
            // 灵动班次规则  ---  基准班次
        } else if ("swshiftbaseset".equals(f7Name)) {
            String parentPageId = this.getView().getFormShowParameter().getParentPageId();
            IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
            if (parentView != null) {
                // Base sets are limited to those whose firstbsed is on or before the parent's
                // bsed; if the parent view or its bsed is missing, no filter is added and every
                // base set is offered.
                Date bsed = parentView.getModel().getDataEntity().getDate("bsed");
                if (bsed != null) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", bsed));
                }
            }
        }
    }
}

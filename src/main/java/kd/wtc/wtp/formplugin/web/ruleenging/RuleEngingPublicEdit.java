/*
 * Handles a plan form whose rules are set either the ordinary way ("1") or through a rule-engine
 * child page ("2"), held in the "setruleway" field. After binding, it either defaults the rule way
 * to "1" for fresh new records or restores the policy id and rule way from the stored policy
 * record. It then lets RuleEngingService build the matching page. Before operations in engine mode
 * it refreshes the child page's cache and hands the rule way, policy number and rule list to the
 * operation as variables. After a successful operation it pushes form status and lock state back
 * to the child page, whose id is kept in the "childpageid" page cache entry.
 */
package kd.wtc.wtp.formplugin.web.ruleenging;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * 设置规则公共基础页面
 */
public class RuleEngingPublicEdit extends HRDataBaseEdit implements RuleEngingConstants {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // When the rule-engine enable check is true, binding stops here: no policy data is loaded,
        // initData is skipped and the data-changed flag is left as is.
        if(RuleEngingService.checkRuleEngingEnableSet()){
            return;
        }
        Boolean iscopy = (Boolean) getView().getFormShowParameter().getCustomParam("iscopy");
        if(Boolean.TRUE.equals(iscopy)){
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Object pkId = null;
            if (formShowParameter instanceof BillShowParameter){
                pkId = ((BillShowParameter) formShowParameter).getPkId();
            }

            // Only a copy opened with a primary key takes its policy id and rule way from the
            // source record's policy, before initData runs.
            if(pkId != null){
                // 原数据的策略ID
                DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(Long.parseLong(String.valueOf(((BillShowParameter)this.getView().getFormShowParameter()).getPkId())));
                if(dy != null){
                    this.getModel().setValue("setruleway", dy.getString("ruleset"));
                    this.getModel().setValue("policyid", dy.getLong("policyid"));
                }
            }

        }
        initData();
        // Values written during binding are cleared from the dirty flag so they do not count as
        // user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        String setRuleWay = String.valueOf(this.getModel().getValue("setruleway"));
        // setruleway is read through String.valueOf, so a null value becomes "null" and takes the
        // else branch like "1".
        if(!RuleEngingService.checkRuleEngingEnableSet() && "2".equals(setRuleWay)) {
            // 其他操作都要刷新子页面
            if(!"new".equals(operateKey)) {
                handleChildPage();
            }
            if("audit".equals(operateKey)){
                // Audit is flagged with an extra "option" variable on top of the variables shared
                // with other operations.
                operate.getOption().setVariableValue("option", "audit");
            }
            operate.getOption().setVariableValue("setruleway", String.valueOf(this.getModel().getValue("setruleway")));
            // The "number" cache entry is written only by fillPagePolicyData, so it is absent when
            // no stored policy was loaded.
            operate.getOption().setVariableValue("policynumber", this.getView().getPageCache().get("number"));
            operate.getOption().setVariableValue("entryrulelist", this.getView().getPageCache().get("entryrulelist"));
        }else {
            operate.getOption().setVariableValue("setruleway", setRuleWay);
        }
    }

    /**
     * Runs the child page's "refreshcache" operation and sends its actions to the client, so its
     * latest state is cached before the parent operation runs; does nothing when no child page id
     * is cached.
     */
    private void handleChildPage() {
        String childPageId = this.getPageCache().get("childpageid");
        if(StringUtils.isNotBlank(childPageId)) {
            IFormView childView = this.getView().getView(childPageId);
            childView.invokeOperation("refreshcache");
            this.getView().sendFormAction(childView);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if(RuleEngingService.checkRuleEngingEnableSet()) {
            return;
        }
        String operateKey = args.getOperateKey();
        // 行点新增的时候要设置值,刷新界面
        if (HRStringUtils.equals("new", operateKey)) {
            // A newly added row starts in ordinary mode and the page is rebuilt for it; clearing
            // the dirty flag keeps this default from counting as a user edit.
            this.getModel().setValue("setruleway", "1");
            RuleEngingService.genShowRuleEngingPage(this.getView());
            this.getModel().setDataChanged(false);
        }

        // A null operation result counts as failure, so the child page is neither updated nor
        // rebuilt.
        if(Objects.nonNull(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            // 刷新子页面
            String pageId = this.getPageCache().get("childpageid");
            if (pageId != null) {
                IFormView view = this.getView().getView(pageId);
                view.setStatus(RuleEngingService.getFormStatus(this.getView(), true));

                // A locked record puts the child's default-result control in VIEW state; otherwise
                // it is editable.
                String pageState = WTCHisService.isLock(this.getView()) ? "VIEW" : "EDIT";
                getDefaultResult().setPageState(pageState);

                // The child's actions are sent first, then its view is updated so the new status
                // and page state reach the client.
                this.getView().sendFormAction(view);
                this.getView().updateView(pageId);
            }

            // Only these four operation keys rebuild the rule-engine page; other successful
            // operations such as audit only refresh the child page.
            boolean isSaveOrSubmit = "save".equals(operateKey) || "submit".equals(operateKey) || "confirmchangenoaudit".equals(operateKey)
                    || "confirmchange".equals(operateKey);
            if(isSaveOrSubmit) {
                RuleEngingService.genShowRuleEngingPage(this.getView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if ("setruleway".equals(name)) {
            // An empty change set is ignored; otherwise only the first change decides visibility.
            if (ArrayUtils.isEmpty(args.getChangeSet())) {
                return;
            }
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            boolean isEngineSetWay = StringUtils.equals("2", newValue);

            // advconap is hidden only for "2"; any other value, including null, shows it.
            this.getView().setVisible(!isEngineSetWay, "advconap");
        }
    }

    /**
     * Looks up the default-result control inside the child view; afterDoOperation calls this only
     * after finding a cached child page id.
     */
    private DefaultResult getDefaultResult() {
        String pageId = this.getPageCache().get("childpageid");
        return (DefaultResult) this.getView().getView(pageId).getControl("defaultresultap");
    }

    private void initData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        // 打开页面的方式
        Object fromPage = customParams.get("fromPage");
        // 更新单据状态
        WTCHisService.updateRealBillStatus(this.getView());
        // realBillStatus is read from the page cache only after updateRealBillStatus has run on
        // the view, so the order of these two steps matters.
        String realBillStatus = this.getView().getPageCache().get("realBillStatus");

        boolean isAddNew = String.valueOf(BillOperationStatus.ADDNEW.getValue()).equals(realBillStatus);
        boolean isFromHisAction = "fromHisAction".equals(fromPage);
        boolean isRevise = "revise".equals(fromPage);
        boolean isOpenInsertNewDataPage = "open_insert_new_data_page".equals(parameter.getCustomParam("his_action"));

        // 是否复制
        Boolean iscopy = (Boolean) this.getView().getFormShowParameter().getCustomParam("iscopy");
        boolean isOpenVersionPage = "openVersionPage".equals(fromPage);
        // 判断是否为历史复制新增页面
        boolean isHisCopy = "open_copy_his_data_page".equals(customParams.get("his_action"));

        // For example, a plain new record (ADDNEW, no fromPage, not a copy, no his_action) takes
        // the first branch, as does a new record opened with fromPage "fromHisAction" and
        // his_action "open_insert_new_data_page"; a revise, a copy not opened from history, a
        // version page or a history copy goes to the else branch.
        if(isAddNew
            && (!isFromHisAction || isOpenInsertNewDataPage)
            && !isRevise
            && (!Boolean.TRUE.equals(iscopy) || isFromHisAction)
            && !isOpenVersionPage
            && !isHisCopy) {
            this.getModel().setValue("setruleway", "1");
            this.getView().setVisible(Boolean.TRUE, "advconap");
        }
        else {
            // The id comes from the data entity first, then the "currentDataId" parameter, then
            // the page's primary key.
            long id = getCurrentDataId(customParams);

            // 当前数据ID为空时取页面主键
            if(this.getView().getFormShowParameter() instanceof BillShowParameter){
                Object pkId = ((BillShowParameter) this.getView().getFormShowParameter()).getPkId();
                if(pkId != null) {
                    // The primary key is used only when both earlier sources gave 0.
                    id = id == 0 ? Long.parseLong(String.valueOf(((BillShowParameter)this.getView().getFormShowParameter()).getPkId())) : id;
                }
            }
            // Records with no rule-engine association fall back to ordinary mode with advconap
            // shown.
            if (RuleEngingService.checkRuleEngingAssociation(id)) {
                fillPagePolicyData(id);
            } else {
                this.getModel().setValue("setruleway", "1");
                this.getView().setVisible(Boolean.TRUE, "advconap");
            }
        }
        // 根据下拉框的值进行显示隐藏
        RuleEngingService.genShowRuleEngingPage(this.getView());
    }

    private void fillPagePolicyData(long id) {
        // 回显设置规则公共页面的字段
        DynamicObject ruleDy = RuleEngingHelper.queryPolicyDataByPlanId(id);
        this.getModel().setValue("policyid", ruleDy.getLong("policyid"));
        String ruleSet = ruleDy.getString("ruleset");
        // A missing ruleset is treated as ordinary mode "1".
        if(ruleSet == null) {
            ruleSet = "1";
        }
        this.getModel().setValue("setruleway", ruleSet);
        String number = String.valueOf(this.getModel().getValue("number"));
        // The number keeps at most its first 30 characters before the code-rule number is
        // appended; for example, a 35-character number loses its last 5 characters.
        number = number.length() > 30 ? number.substring(0, 30) : number;
        String policyNumber = number + RuleEngingService.getCodeRuleNumber();
        this.getModel().setValue("policynumber", policyNumber);
        // beforeDoOperation passes this cached value on as the "policynumber" variable.
        this.getView().getPageCache().put("number", policyNumber);
        // Only "2" hides advconap here; for other values the current visibility is left unchanged.
        if ("2".equals(ruleSet)) {
            this.getView().setVisible(Boolean.FALSE, "advconap");
        }
    }

    private long getCurrentDataId(Map<String, Object> customParams) {
        long id = this.getModel().getDataEntity().getLong("id");
        Object currentDataId = customParams.get("currentDataId");
        // The "currentDataId" parameter is used only when the entity id is 0, and it must hold a
        // Long for the cast to succeed.
        if (id == 0 && currentDataId != null) {
            id = (Long) currentDataId;
        }
        return id;
    }

}

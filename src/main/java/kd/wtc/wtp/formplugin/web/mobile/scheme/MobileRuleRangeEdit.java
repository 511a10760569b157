/*
 * Edits a mobile attendance scheme. The workspace value decides which rule field is shown and
 * required: "B" selects the team rule, and any other value selects the staff rule. F7 lookups are
 * filtered by workspace and by organisations already listed, and picked admin orgs are moved into
 * the adminorgentry grid. setMetaShow opens a child form in the targetconditionflex container and
 * stores its page id in the page cache under "childpageId". getTargetCondition reads that id, so
 * setMetaShow must run before any condition access. After each operation the child page's state is
 * recomputed from the record status and the fromPage custom parameter.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * description:移动考勤方案：添加界面插件
 *
 */
public class MobileRuleRangeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(MobileRuleRangeEdit.class);
    private static HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);


        // Registers this plugin as the F7 listener on both rule fields and the adminorg
        // multi-select, so beforeF7Select can narrow each lookup before it opens.
        BasedataEdit staffMobileRule = this.getControl("staffmobilerule");
        staffMobileRule.addBeforeF7SelectListener(this);

        BasedataEdit teamMobileRule = this.getControl("teammobilerule");
        teamMobileRule.addBeforeF7SelectListener(this);

        MulBasedataEdit adminOrgEdit = this.getView().getControl("adminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 按工作空间过滤规则，并排除已选中的行政组织
        String name = beforeF7SelectEvent.getProperty().getName();
        // Filters go into the event's own list, so they apply only to the lookup that is about to
        // open.
        List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
        // Staff rule lookups list only rules whose workspace is "A", and team rule lookups list
        // only those whose workspace is "B".
        if(HRStringUtils.equals("staffmobilerule", name)) {
            //员工
            customQFilters.add(new QFilter("workspace","=","A"));
        } else if (HRStringUtils.equals("teammobilerule", name)) {
            //团队
            customQFilters.add(new QFilter("workspace","=","B"));
        } else if (HRStringUtils.equals("adminorg", name)) {
            // When adminorgentry is empty, getEntryAdminOrg returns an empty set, so nothing is
            // excluded in effect.
            customQFilters.add(new QFilter("id","not in",this.getEntryAdminOrg()));//排除分录中已有的行政组织
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String controlKey = args.getProperty().getName();
        // Changing workspace clears the stored condition, reopens the child page through
        // setMetaShow and deletes every org row, so nothing chosen under the old workspace is
        // kept.
        if (HRStringUtils.equals("workspace", controlKey)) {
            getModel().setValue("attfilebaserange", null);
            this.setMetaShow();
            this.getModel().deleteEntryData("adminorgentry");
        }else if (HRStringUtils.equals("adminorg", controlKey)){
                Set<Long> ids = getAdminOrg();
                addEntry(ids);
        }
    }


    /**
     * 分录行政组织的id
     */
    private Set<Long> getEntryAdminOrg() {
        DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("adminorgentry");
        if (!CollectionUtils.isEmpty(adminOrgs))
            return adminOrgs.stream().map(ob -> ob.getLong("adminorgname.id")).collect(Collectors.toSet());
        return Collections.emptySet();
    }

    /**
     * 行政组织的id
     */
    private Set<Long> getAdminOrg() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        DynamicObjectCollection adminOrgs = dynamicObject.getDynamicObjectCollection("adminorg");
        if (!CollectionUtils.isEmpty(adminOrgs))
            return adminOrgs.stream().map(ob -> ob.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        return Collections.emptySet();
    }

    /**
     * 添加行政组织到分录
     */
    private void addEntry(Set<Long> ids) {
        if (!CollectionUtils.isEmpty(ids)) {
            // New rows are created after the existing ones, so curNum starts at the old row count.
            // With 2 rows and 3 picked ids, rows 2, 3 and 4 get the ids, in the set's iteration
            // order.
            int count = ids.size();
            DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("adminorgentry");
            int curNum = adminOrgs.size();
            this.getModel().batchCreateNewEntryRow("adminorgentry", count);
            //给界面赋初始值
            for (Long id : ids) {
                this.getModel().setValue("adminorgname", id, curNum);
                curNum += 1;
            }
            this.getModel().endInit();
            // If clearing adminorg fires propertyChanged again, getAdminOrg finds no ids and
            // addEntry does nothing.
            this.getModel().setValue("adminorg", null);
            this.getView().updateView("adminorgentry");
        }
    }


    /**
     * 根据工作空间赋值及控制指定字段显隐
     */
    private void setMetaShow() {
        // Any workspace other than "B", including an empty one, counts as staff: the staff rule is
        // shown and required, and the team rule is hidden, cleared and optional. "B" does the
        // reverse.
        String showTeam = this.getModel().getDataEntity().getString("workspace");
        if (HRStringUtils.equals("B", showTeam)) { //团队
            this.getView().setVisible(false, new String[]{"staffmobilerule"});
            getModel().setValue("staffmobilerule", null);
            this.getView().setVisible(true, new String[]{"teammobilerule"});
            ((FieldEdit) this.getControl("teammobilerule")).setMustInput(true);
            ((FieldEdit) this.getControl("staffmobilerule")).setMustInput(false);
        } else {
            this.getView().setVisible(true, new String[]{"staffmobilerule"});
            getModel().setValue("teammobilerule", null);
            this.getView().setVisible(false, new String[]{"teammobilerule"});
            ((FieldEdit) this.getControl("teammobilerule")).setMustInput(false);
            ((FieldEdit) this.getControl("staffmobilerule")).setMustInput(true);
        }


        // Each call opens a fresh child page and overwrites childpageId, so later
        // getTargetCondition calls reach the newest page.
        FormShowParameter formShowParameter = this.getShowContainerView("wtp_mobileschemefilter");
        String pageId = formShowParameter.getPageId();
        getPageCache().put("childpageId", pageId);//把子页面参数设置到pageCache
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        String showTeam = this.getModel().getDataEntity().getString("workspace");
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // In the team workspace, addbatch only opens the adminorg picker by clicking it, and no
        // condition check runs for any operation.
        if (HRStringUtils.equals("B", showTeam)) { //团队
            if (HRStringUtils.equals("addbatch", operateKey)) {
                MulBasedataEdit basedataEdit = (MulBasedataEdit) this.getView().getControl("adminorg");
                basedataEdit.click();
            }

        } else {
            // For save, submit and audit, the condition text is copied into attfilebaserange
            // before validation. The stored value therefore follows the child control even when
            // the operation is then cancelled.
            switch (operateKey) {
                case "save":
                case "submit":
                case "audit":
                    TargetCondition targetCondition = getTargetCondition();
                    getModel().setValue("attfilebaserange", targetCondition.getValue());
                    //校验条件是否合法
                    RuleValidateInfo info =RuleValidateUtil.validCondition(targetCondition.getValue());
                    // A failed validation cancels the operation with the message list as text and
                    // breaks out, which skips the is_or_isSub check.
                    if(!info.isSuccess()){
                        args.setCancel(true);
                        args.setCancelMessage(info.getMsgList().toString());
                        this.getView().showErrorNotification(info.getMsgList().toString());
                        break;
                    }
                    String value = targetCondition.getValue();
                    // A condition that uses the "is_or_isSub" operator is rejected even after it
                    // passes validation.
                    if (HRStringUtils.isNotEmpty(value) && value.contains("is_or_isSub")) {
                        this.getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "MobileRuleRangeEdit_2", "wtc-wtp-formplugin", new Object[0]));
                        args.setCancel(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation( afterDoOperationEventArgs );
        // Depends on setMetaShow having stored childpageId, since the child view is looked up by
        // that id.
        String pageId = getPageCache().get("childpageId");
        IFormView view = getView().getView(pageId);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed or result-less save counts as no operation, so fromPage "revise" keeps the
        // child in EDIT instead of switching it to VIEW.
        if ("save".equals(operateKey) && (operationResult == null || !operationResult.isSuccess())) {
            operateKey = "";
        }
        // The child view status and the condition page state both come from the same computed
        // status. sendFormAction and updateView then push the change to the client.
        view.setStatus(getFormStatus(operateKey));
        //设置当前页面状态
        this.setFormStatus(getFormStatus(operateKey).getValue());
        getView().sendFormAction(view);
        getView().updateView(pageId);
    }

    private void setFormStatus(int status) {
        TargetCondition targetCondition = getTargetCondition();
        // Example: status VIEW with lock "view,edit" sets page state VIEW, while status EDIT with
        // lock "new" sets EDIT.
        if (isLock(status, targetCondition.getLock())){
            targetCondition.setPageState("VIEW");
        } else {
            targetCondition.setPageState("EDIT");
        }
    }

    /**
     * 应用模式该界面是否进入查看态：参考rule的查看态
     * @param status 界面状态
     */
    public boolean isLock(int status,String lock) {
        // An empty lock never locks. Otherwise each branch pairs one status value with a substring
        // that must appear in lock.
        if (StringUtils.isEmpty(lock)) return false;
        return BillOperationStatus.ADDNEW.getValue() == status && lock.contains("new") ||
                BillOperationStatus.EDIT.getValue() ==status && lock.contains("edit") ||
                BillOperationStatus.VIEW.getValue() ==status && lock.contains("view") ||
                BillOperationStatus.SUBMIT.getValue() ==status && lock.contains("submit") ||
                BillOperationStatus.AUDIT.getValue() ==status && lock.contains("audit");
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // setMetaShow runs first so the child page exists before the stored attfilebaserange is
        // pushed into its condition control. A null value leaves the control as the child opened
        // it.
        this.setMetaShow();
        String attFileBaseRange =getModel().getDataEntity().getString("attfilebaserange");
        if (attFileBaseRange != null) {
            getTargetCondition().setValue(attFileBaseRange);
        }
    }

    /**
     * 在目标容器中显示子页面
     */
    private FormShowParameter getShowContainerView(String formId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The child opens with the status from getFormStatus(), so its state matches the record
        // status at bind time.
        formShowParameter.setStatus(getFormStatus());
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setTargetKey("targetconditionflex");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(formShowParameter);
        return formShowParameter;
    }

    private TargetCondition getTargetCondition() {
        String pageId = getPageCache().get("childpageId");
        TargetCondition pcp = (TargetCondition)this.getView().getView(pageId).getControl("targetconditionap");
        return pcp;
    }

    /**
     * 获取界面状态
     */
    private OperationStatus getFormStatus(String operation) {
        OperationStatus operationStatus;
        // Record status "A" maps to EDIT, "B" and "C" map to VIEW, and anything else maps to
        // ADDNEW. fromPage "revise" forces EDIT, and a save from revise then forces VIEW. Example:
        // status "C" with revise and "save" gives VIEW, and with "submit" gives EDIT.
        String status = this.getModel().getDataEntity().getString("status");
        String fromPage = (String)this.getView().getFormShowParameter().getCustomParams().get("fromPage");
        switch(status) {
            case "A":
                operationStatus = OperationStatus.EDIT;
                 break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                 break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                 break;
            default:
                operationStatus = OperationStatus.ADDNEW;
        }
        if (HRStringUtils.equals(fromPage, "revise")) {
            operationStatus = OperationStatus.EDIT;
        }
        if(HRStringUtils.equals(fromPage, "revise") && operation.equals("save")){
            operationStatus = OperationStatus.VIEW;
        }
        return operationStatus;
    }

    /**
     * 获取界面状态
     */
    private OperationStatus getFormStatus() {
        // Uses the same mapping but without the save rule, and serves when the child page is first
        // opened.
        OperationStatus operationStatus;
        String status = this.getModel().getDataEntity().getString("status");
        String fromPage = (String)this.getView().getFormShowParameter().getCustomParams().get("fromPage");
        switch(status) {
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
        }
        if (HRStringUtils.equals(fromPage, "revise")) {
            operationStatus = OperationStatus.EDIT;
        }

        return operationStatus;
    }

}

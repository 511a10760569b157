/*
 * Drives the form that edits one overtime calculation rule as a child of a parent form, using two
 * rule-condition controls: one for the limit scope and one for the date range. beforeBindData
 * copies the row passed in the "singleInfo" custom parameter into the model and loads both
 * controls with their stored JSON, while propertyChanged keeps the controls' date and the
 * isempchoice switch in step with the model. On save, beforeDoOperation checks both condition JSON
 * strings and writes them, with their preview text, into the model. It may instead stop for a
 * confirm, whose callback sets a page-cache flag and saves again. afterDoOperation then returns
 * the values to the parent under a cache lock and closes the form.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtTimeSource;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.formplugin.web.WTCDateRangeNohisEdit;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.overtime.OtRuleCalculCacheService;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * @Description : 加班计算规则编辑界面
 */
public class CalculRuleEditPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(CalculRuleEditPlugin.class);

    private static final String KEY_LIMITFLEX = "limitflex";
    private static final String CONFIRM_CALLBACK_ID = "SaveConfirm";

    /**
     * Condition control with key "customcontrolap", holding the date range condition stored in
     * daterangecondition.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolap");
    /**
     * Condition control with key "customcontrollimit", holding the limit condition stored in
     * limitscope.
     */
    private RuleConditionService ruleConditionLimitService = RuleConditionService.getInstance("customcontrollimit");

    /**
     * Static and shared by every instance; it names the fields that get an F7 listener in
     * registerListener and a filter in beforeF7Select, here only otbaseset.
     */
    private static Set<String> propertySet = new HashSet<String>( 16);

    static{
        propertySet.add("otbaseset");
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
        // Registers this plugin as the F7 listener for each field in propertySet, so
        // beforeF7Select below is called for them.
        OverworkRuleUtil.listenF7(propertySet, this.getView(), this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            case "ruledate":
                Date ruledate = (Date) this.getModel().getValue("ruledate");
                // updateCustomControlDate sets ruledate back to null, which fires this handler
                // again; the null check ends that second call without touching the controls.
                if (ruledate != null) {
                    updateCustomControlDate(ruledate);
                }
                break;
            case "datasource":
                // Changing the data source can force isempchoice off and lock it; see
                // setIsEmpChoice.
                setIsEmpChoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        LOG.info("CalculRuleEditPlugin_afterBindData begin beforeBindData");
        super.afterBindData(e);

        // The limit panel starts collapsed and is expanded only when the stored limitscope JSON
        // holds at least one condition; an empty string or an empty condition list keeps it
        // collapsed.
        boolean collapse = true;
        Container infoContainer =  this.getView().getControl(KEY_LIMITFLEX);

        String limitConditionJson = (String)this.getModel().getValue("limitscope");
        if(HRStringUtils.isNotEmpty(limitConditionJson)) {
            AccessDto accessDto = SerializationUtils.fromJsonString(limitConditionJson, AccessDto.class);
            List<ConditionDto> conditionList = accessDto.getConditionList();
            if (!CollectionUtils.isEmpty(conditionList)){
                collapse = false;
            }
        }
        infoContainer.setCollapse(collapse);
    }

    /**
     * 更新自定义控件日期
     * @param ruledate 日期
     */
    private void updateCustomControlDate(Date ruledate) {
        // Both controls get the same date as yyyy-MM-dd text, so a chosen ruledate moves the limit
        // and date range conditions together.
        this.ruleConditionLimitService.setView(this.getView()).setDate(HRDateTimeUtils.format(ruledate,"yyyy-MM-dd"));
        this.ruleConditionService.setView(this.getView()).setDate(HRDateTimeUtils.format(ruledate,"yyyy-MM-dd"));
        // ruledate only carries the date to the controls; clearing it leaves the model without a
        // value, and the resulting second propertyChanged call is ignored by its null check.
        this.getModel().setValue("ruledate",null);
    }

    @Override
    public void beforeBindData(EventObject event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // The parent passes the rule row being edited as this map; when it is absent the form
        // starts as a new rule.
        Map<String, Object> map = (Map<String, Object>) formShowParameter.getCustomParam("singleInfo");
        Object effStartDate = formShowParameter.getCustomParam("bsed");
        if (effStartDate != null) {
            // A bsed passed on its own is set first; when the singleInfo map is also present, its
            // bsed below overwrites this value.
            this.getModel().setValue("bsed",formShowParameter.getCustomParam("bsed"));
        }
        boolean isEmpChoice = false;
        Long dataSourceId = null;
        if (map != null) {
            // In ADDNEW status the rule type from the map is not copied, so only edits carry the
            // existing ottype over.
            if (!OperationStatus.ADDNEW.equals(status)) {
                this.getModel().setValue("ottype", map.get("ottype"));
            }
            this.getModel().setValue("calculname", map.get("calculname"));
            this.getModel().setValue("calculdes", map.get("calculdes"));
            this.getModel().setValue("otbaseset", map.get("otbaseset"));
            this.getModel().setValue("otsystem", map.get("otsystem"));
            this.getModel().setValue("datasource", map.get("datasource"));
            this.getModel().setValue("limitscope", map.get("limitscope"));
            this.getModel().setValue("daterangecondition", map.get("daterangecondition"));
            this.getModel().setValue("originalprj", map.get("originalprj"));
            this.getModel().setValue("createorg", map.get("createorg"));
            this.getModel().setValue("bsed", map.get("bsed"));
            isEmpChoice = Boolean.TRUE.equals(map.get("isempchoice"));
            // Read back from the model after datasource is set, giving its primary key or null
            // when no data source is chosen; used for the lock check at the end.
            dataSourceId = Optional.ofNullable(this.getModel().getDataEntity().getDynamicObject("datasource")).map(dy -> (Long)dy.getPkValue()).orElseGet(() -> null);
        } else {
            // Without a row from the parent, the create organisation defaults to the current
            // user's organisation from the request context.
            this.getModel().setValue("createorg", Long.valueOf(RequestContext.get().getOrgId()));
        }

        //替换字段做转换
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        // Maps field paths used by this form to the paths the condition control expects; the
        // replacement text is set before the control values are loaded below.
        replaceMap.put("daterange.wtp_otdaterangestd", "daterange.wtbd_stddaterange");
        ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);

        //替换字段做转换
        Map<String, String> replaceLimitMap = Maps.newHashMapWithExpectedSize(2);
        // Each limit field path on the form is mapped to its counterpart on another entity, for
        // example limitscope.wtp_limitscope.age to pernontsprop.hrpi_pernontsprop.age.
        replaceLimitMap.put("limitscope.wtp_limitscope.age", "pernontsprop.hrpi_pernontsprop.age");
        replaceLimitMap.put("limitscope.wtp_limitscope.gender.id", "pernontsprop.hrpi_pernontsprop.gender.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.beginservicedate", "perserlen.hrpi_perserlen.beginservicedate");
        replaceLimitMap.put("limitscope.wtp_limitscope.entrydate", "trialperiod.hrpi_trialperiod.entrydate");
        replaceLimitMap.put("limitscope.wtp_limitscope.regulardate", "trialperiod.hrpi_trialperiod.realregulardate");
        replaceLimitMap.put("limitscope.wtp_limitscope.laborrelstatus.id",
                "empentrel.hrpi_empentrel.laborrelstatus.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.joblevel.id", "empjobrel.hrpi_empjobrel.joblevel.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.jobgrade.id", "empjobrel.hrpi_empjobrel.jobgrade.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.obseq.id", "empjobrel.hrpi_empjobrel.jobseq.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.dependencytype.id",
                "attfilebase.wtp_attfilebase.dependencytype.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.workplace.id", "attfilebase.wtp_attfilebase.workplace.id");
        ruleConditionLimitService.setView(this.getView()).setReplaceText(replaceLimitMap);

        // Loads the stored JSON from the model into each control; a new rule has no stored values
        // here.
        ruleConditionLimitService.setView(this.getView()).setValue((String)this.getModel().getValue("limitscope"));
        ruleConditionService.setView(this.getView()).setValue((String)this.getModel().getValue("daterangecondition"));

        // When editing a rule whose data source is PreDataOtTimeSource.PD_1030_S and isempchoice
        // is already off, the switch is locked so it cannot be turned on; setIsEmpChoice applies
        // the same rule when the data source changes.
        if (OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus()) && PreDataOtTimeSource.PD_1030_S.equals(dataSourceId)
                && !isEmpChoice) {
            this.getView().setEnable(Boolean.FALSE, "isempchoice");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if(evt.getSource() instanceof AbstractOperate ) {
            AbstractOperate op = (AbstractOperate)evt.getSource();
            String operateKey = op.getOperateKey();
            if("save".equals(operateKey)){
                // Values are read from the model after beforeDoOperation has written the validated
                // JSON and preview text into it.
                Map<String,Object> returnData = new HashMap<>( 16);
                returnData.put("ottype", this.getModel().getValue("ottype"));
                returnData.put("calculname", this.getModel().getValue("calculname"));
                returnData.put("calculdes", this.getModel().getValue("calculdes"));
                returnData.put("otbaseset", this.getModel().getValue("otbaseset"));
                returnData.put("otsystem", this.getModel().getValue("otsystem"));
                returnData.put("datasource", this.getModel().getValue("datasource"));
                returnData.put("limitscope", this.getModel().getValue("limitscope"));
                returnData.put("daterangecondition", this.getModel().getValue("daterangecondition"));
                returnData.put("isempchoice", this.getModel().getValue("isempchoice"));
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                // rowIndex comes from the parent's show parameter and is sent back unchanged so
                // the parent can tell which row this result belongs to.
                Integer rowIndex = (Integer) formShowParameter.getCustomParam("rowIndex");
                returnData.put("rowIndex", rowIndex);

                Boolean cus = (Boolean)this.getModel().getValue("isempchoice");
                List<ChildInfo> childInfos = new ArrayList<>(10);

                OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(this.getView());
                // If the cache lock is not obtained, a tip is shown and nothing is returned to the
                // parent; the form stays open and unlock is not called.
                boolean lock = cacheService.getLock();
                if(!lock){
                    this.getView().showTipNotification(cacheService.getTip());
                    return;
                }
                try {
                    // With isempchoice off, exactly one ChildInfo is built from this form's own
                    // view.
                    if (!cus){//非员工自选：以当前界面值生成一条计算规则数据
                        ChildInfo childInfo = new ChildInfo();
                        OverworkRuleUtil.synViewValToChildInfo(this.getView(), childInfo);
                        childInfos.add(childInfo);
                    } else {//员工自选：按缓存中的子页面逐个同步界面值
                        // With isempchoice on, each cached ChildInfo is filled from the child view
                        // found by its page id, so the list holds one entry per cached child page.
                        List<ChildInfo> childInfosList = cacheService.getChildInfoListWithLock();
                        // 处理缓存数据
                        for (ChildInfo childInfo : childInfosList) {
                            IFormView childView = this.getView().getView(childInfo.getPageId());
                            OverworkRuleUtil.synViewValToChildInfo(childView, childInfo);
                            childInfos.add(childInfo);
                        }
                    }
                    //回传参数
                    returnData.put("CHILD_PARAM", childInfos);
                    // 返回数据给parent页面
                    this.getView().returnDataToParent(returnData);
                    // returnDataToParent is followed by sendFormAction to the parent view, and
                    // only then does the form close.
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().close();
                }finally {
                    // The lock is released in finally so a failure while syncing child views or
                    // returning data does not leave it held.
                    cacheService.unLock();
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        if(evt.getSource() instanceof AbstractOperate ) {
            AbstractOperate op = (AbstractOperate)evt.getSource();
            String operateKey = op.getOperateKey();
            if("save".equals(operateKey)){
                // Both control values are read from the controls, not from the model, since the
                // model fields are only updated by synToJsonCondition below.
                String conditionJson = this.ruleConditionLimitService.setView(this.getView()).getValue();
                String dateConditionJson =  this.ruleConditionService.setView(this.getView()).getValue();

                // A JSON containing is_or_isSub cancels the save with a date range message before
                // any other check runs.
                if (dateConditionJson != null && dateConditionJson.contains("is_or_isSub")) {
                    this.getView().showTipNotification(ExKDStringHelper.gradeDateError());
                    evt.setCancel(true);
                    return;
                }
                //日期范围必填判断
                if(!WTCDateRangeNohisEdit.validCondition(this.getView(),evt, dateConditionJson)) {
                    return;
                }

                //级联限定条件判断
                if (conditionJson != null && conditionJson.contains("is_or_isSub")) {
                    this.getView().showTipNotification(ExKDStringHelper.gradeLimitError());
                    evt.setCancel(true);
                    return;
                }

                String limitScopeTip = ResManager.loadKDString("限定条件：", "CalculRuleEditPlugin_0", "wtc-wtp-formplugin", new Object[0]);
                String dateRangeTip = ResManager.loadKDString("日期范围：", "OverWorkRuleEdit_12", "wtc-wtp-formplugin", new Object[0]);

                // The two sync calls do not return early, so a failure in the limit condition
                // still lets the date range be checked and both tips can show; the limit preview
                // goes into calculdes and the date range preview into calculname.
                synToJsonCondition(conditionJson, evt, limitScopeTip, "limitscope", "calculdes");

                synToJsonCondition(dateConditionJson, evt, dateRangeTip, "daterangecondition", "calculname");

                Long dataSourceId = Optional.ofNullable(this.getModel().getDataEntity().getDynamicObject("datasource")).map(dy -> (Long)dy.getPkValue()).orElseGet(() -> null);

                // The confirm appears only once per save: confirmCallBack puts "1" under
                // SaveConfirm in the page cache before saving again, so the re-invoked save skips
                // this branch. It is asked only when editing a rule whose data source is PD_1030_S
                // while isempchoice is on, and the current save is cancelled until the user
                // answers.
                if (!"1".equals(this.getView().getPageCache().get(CONFIRM_CALLBACK_ID)) && OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus()) && PreDataOtTimeSource.PD_1030_S.equals(dataSourceId)
                        && Boolean.TRUE.equals(this.getModel().getValue("isempchoice"))) {
                    this.getView().showConfirm(ResManager.loadKDString("当【加班时数来源】为“打卡”，会默认关闭员工可自选补偿方式，只保留1条补偿方式，确定继续？",
                            "CalculRuleEditPlugin_1", "wtc-wtp-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_CALLBACK_ID, this));
                    evt.setCancel(true);
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes answer to the SaveConfirm dialog acts; on Cancel the flag stays unset and the
        // next save asks again.
        if (CONFIRM_CALLBACK_ID.equals(event.getCallBackId()) && MessageBoxResult.Yes.equals(event.getResult())) {
            // Turns isempchoice off and locks it, matching the setIsEmpChoice rule for this data
            // source, then marks the confirm as done and starts the save again, which runs
            // beforeDoOperation once more.
            this.getModel().setValue("isempchoice",Boolean.FALSE);
            this.getView().setEnable(Boolean.FALSE, "isempchoice");
            this.getView().getPageCache().put(CONFIRM_CALLBACK_ID, "1");
            this.getView().invokeOperation("save");
        }
    }

    /**
     * 验证合法性同步至对应的json
     * @param conditionJson 条件Json
     * @param keyJson Json字段
     * @param keyDesc 显示到文本框字段
     */
    private void synToJsonCondition(String conditionJson, BeforeDoOperationEventArgs evt, String showTip, String keyJson,
                                    String keyDesc) {
        // Valid JSON writes both the preview text and the JSON. Invalid JSON cancels the save and
        // leaves the model untouched. Empty input clears both the description and keyJson.
        if (!HRStringUtils.isEmpty(conditionJson)) {
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
            // showErrorNotification returns true only when validation succeeded, so a failed check
            // writes neither field.
            if (showErrorNotification(this.getView(), evt, info, showTip)) {
                // The preview is a readable form of the condition, stored in keyDesc next to the
                // JSON in keyJson.
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(conditionJson);
                this.getModel().setValue(keyDesc, conditionPreviewStr);
                this.getModel().setValue(keyJson,conditionJson);
            }
        }else{
            this.getModel().setValue(keyDesc, "");
            this.getModel().setValue(keyJson, "");
        }
    }

    /**
     * Returns whether validation succeeded. On failure it cancels the operation when args is not
     * null and shows tipFix followed by the messages joined with commas; for tipFix "X" and
     * messages a and b the tip reads "Xa,b".
     */
    private boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info, String tipFix){
        if (!info.isSuccess()){
            List<String> msgList = info.getMsgList();
            if (args != null){
                args.setCancel(true);
            }
            view.showTipNotification(tipFix + String.join(",", msgList));
        }
        return info.isSuccess();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The event source's control key decides whether the shared filter in OverworkRuleUtil is
        // applied; fields outside propertySet open their F7 unchanged.
        String key = ((Control)beforeF7SelectEvent.getSource()).getKey();
        if (propertySet.contains(key)){
            OverworkRuleUtil.setFilter(propertySet, this.getView(), beforeF7SelectEvent);
        }
    }

    /**
     * 设置是否可编辑员工可自选补偿方式
     */
    private void setIsEmpChoice() {
        // Primary key of the chosen data source, or null when none is set.
        Long pkValue = Optional.ofNullable(this.getModel().getDataEntity().getDynamicObject("datasource")).map(dy -> (Long)dy.getPkValue()).orElseGet(() -> null);
        // PD_1030_S forces isempchoice off and locks it; any other data source, including none,
        // only unlocks the switch and keeps its current value.
        if (PreDataOtTimeSource.PD_1030_S.equals(pkValue)) {
            this.getModel().setValue("isempchoice",Boolean.FALSE);
            this.getView().setEnable(Boolean.FALSE, "isempchoice");
        } else {
            this.getView().setEnable(Boolean.TRUE, "isempchoice");
        }
    }


}

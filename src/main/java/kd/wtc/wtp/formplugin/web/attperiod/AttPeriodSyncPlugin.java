/*
 * Form plugin that starts synchronising attendance periods for chosen attendance files. Before the
 * form opens, it fills in default permission parameters when the caller supplied none. Its F7
 * listeners limit attendance files to the selected organisation, and organisations to those the
 * user has permission for. After a successful "confirm", it builds a PeriodTaskRepVo from the page
 * data, with a coded version and a new global task id that is cached in the page cache. It wraps
 * that object into a progress task form, and when the progress form closes with action "task", the
 * cache and view go to PeriodSyncFormService.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * 功能描述：周期同步表单界面插件
 */
public class AttPeriodSyncPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        Object fromNumber = formShowParameter.getCustomParam("customHREntityNumber");
        // Defaults are written only when "customHREntityNumber" is null or empty; caller-supplied
        // values are kept as they are.
        if (fromNumber == null || WTCStringUtils.isEmpty(String.valueOf(fromNumber))) {
            formShowParameter.setCustomParam("customHREntityNumber", "wtp_perattperiod");
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            formShowParameter.setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);

        // Both F7 controls register this plugin, and beforeF7Select tells them apart by property
        // name.
        BasedataEdit baseDataEdit = (BasedataEdit) this.getControl("attfilevid");
        baseDataEdit.addBeforeF7SelectListener(this);

        OrgEdit orgEdit = (OrgEdit) this.getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A null operation result counts as failure, so no task is started.
        boolean isSuccess = args.getOperationResult() != null && args.getOperationResult().isSuccess();

        if (isSuccess && "confirm".equals(operateKey)) {
            // The task data is built first because its version goes into the progress caption and
            // its task id must be cached before the progress form shows.
            PeriodTaskRepVo periodTaskRepVo = this.getPerPeriodTaskRepVo();

            WTCTaskForm wtcTaskForm = this.genWTCTaskForm(periodTaskRepVo);
            WTCDistributeTaskHelper.showProgress(this.getView(), wtcTaskForm.getCloseCallBack(), wtcTaskForm.getCaption(),
                    "wtp_period", wtcTaskForm);
        }
    }

    /**
     * 生成同步值任务页面
     */
    private WTCTaskForm genWTCTaskForm(PeriodTaskRepVo periodTaskRepVo) {
        // The type "wtp_period" is the same value later passed to showProgress.
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtp_period");
        // 设置进度条名称
        taskForm.setCaption(WTCStringUtils.joinStr(new String[]{PerAttPeriodKDString.periodSynTaskName(), "-", periodTaskRepVo.getVersion()}));
        // 设置进度条可停止
        taskForm.setCanStop(true);
        // 设置进度条可放入后台
        taskForm.setCanBackground(true);
        // 设置进度条结束触发回调的插件
        CloseCallBack closeCallBack = new CloseCallBack(this, "task");
        // The action id "task" is what closedCallBack checks to run the post-task handling.
        taskForm.setCloseCallBack(closeCallBack);
        // 设置任务完成后执行的操作实现类
        taskForm.setClickClassName("kd.wtc.wtp.formplugin.web.attperiod.PeriodTaskClick");
        //设置参数
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        //把任务记录信息添加到自定义参数中
        params.put("PerPeriodTaskRepVo", SerializationUtils.serializeToBase64(periodTaskRepVo));
        // The task data travels as a Base64 string under "PerPeriodTaskRepVo", so whatever reads
        // it must use that key and deserialize it.
        taskForm.setCustomParams(params);
        return taskForm;
    }

    /**
     * Collects the page's attendance file ids, description and organisation into a new task
     * object. The multi-select "attfilevid" rows carry the chosen ids in "fbasedataid_id", and
     * collecting them into a set drops duplicates. The version comes from the "wtp_periodtask"
     * code rule applied to a fresh object, and the task id is a new global long id.
     */
    private PeriodTaskRepVo getPerPeriodTaskRepVo(){
        //页面数据
        DynamicObject pageDy = this.getModel().getDataEntity();

        //考勤档案视图
        Set<Long> attFileVidSet = pageDy.getDynamicObjectCollection("attfilevid")
                .stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());

        //同步版本任务
        PeriodTaskRepVo periodTaskRepVo = new PeriodTaskRepVo();
        periodTaskRepVo.setAttFileVidSet(attFileVidSet);
        periodTaskRepVo.setDescription(pageDy.getString("description"));
        periodTaskRepVo.setOrgId(pageDy.getLong("org.id"));
        String number = CodeRuleServiceHelper.getNumber("wtp_periodtask"
                , BusinessDataServiceHelper.newDynamicObject("wtp_periodtask"), null);
        periodTaskRepVo.setVersion(number);
        long taskId = DB.genGlobalLongId();
        periodTaskRepVo.setTaskId(taskId);
        // The task id is kept in the page cache as a string; closedCallBack later hands this page
        // cache to PeriodSyncFormService.
        this.getPageCache().put("taskId",String.valueOf(taskId));//缓存后台任务ID
        return periodTaskRepVo;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propertyName = event.getProperty().getName();
        if ("attfilevid".equals(propertyName)) {
            // With no organisation selected, getLong yields 0, so the filter becomes org = 0.
            long orgId = this.getModel().getDataEntity().getLong("org.id");
            QFilter qFilter = new QFilter("org", "=", orgId);
            ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        } else if ("org".equals(propertyName)) {
            WTCBizDataPermissionServiceImpl bizDataPermissionService = WTCBizDataPermissionServiceImpl.getInstance();
            HasPermOrgResult allPermOrgs = bizDataPermissionService.getAllPermOrgs("wtam", "wtp_perattperiod");
            // Users with permission on all organisations get no extra filter; everyone else is
            // limited to the ids in getHasPermOrgs.
            if (!allPermOrgs.hasAllOrgPerm()) {
                QFilter qFilter = new QFilter("id", "in", allPermOrgs.getHasPermOrgs());
                ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event){
        super.closedCallBack(event);

        String actionId = event.getActionId();
        if("task".equals(actionId)){
            // The final false argument is passed as is to PeriodSyncFormService.
            PeriodSyncFormService.getInstance().periodTaskEndCloseBack(this.getPageCache(), this.getView(), this, false);
        }else if ("showdetailcallback".equals(actionId)) {
            Object returnData = event.getReturnData();
            // The returned data goes to the parent unchanged before this form closes.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}

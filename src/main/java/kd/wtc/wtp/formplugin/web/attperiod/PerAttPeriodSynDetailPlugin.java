/*
 * Drives the detail page of one period-synchronisation task. When new data is created, the task id
 * from the show parameters loads the task, writes its run, success, failed and not-run counts into
 * the four tab captions, activates a tab and binds the task and its sync result to the model.
 * Selecting a tab embeds a detail list in that tab and caches its page id under "pageId". The
 * rerun, export and report operations check permissions against that embedded view. On success
 * they rerun the task, export through the embedded list or open the merged attendance-period
 * report for the row ids read from the "idset" cache entry.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import com.alibaba.fastjson.JSONArray;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.common.constants.attperiod.PerAttPeriodConstants;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * <p> 期间同步结果详情 </p>
 */
public class PerAttPeriodSynDetailPlugin extends HRDataBaseEdit implements TabSelectListener, PerAttPeriodConstants {


    @Override
    public void registerListener(EventObject e) {
        // Registering here makes tabSelected run whenever a page of the "tabap" tab is chosen, and
        // that is what fills each tab with its list.
        super.registerListener(e);
        Tab tab = getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // initPageData runs here, so the tab captions and the bound task and result exist before
        // any tab list is opened or any operation reads them.
        initPageData();
    }


    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        // 任务id
        Long taskId = (Long) getView().getFormShowParameter().getCustomParam("task");
        // The task id arrives either as a Long under "task" or as a string under "taskStr". One of
        // the two must be present, because Long.valueOf on a missing string throws
        // NumberFormatException.
        if (null == taskId) {
            taskId = Long.valueOf((String) getView().getFormShowParameter().getCustomParam("taskStr"));
        }
        String version = getModel().getDataEntity().getString("periodsynresult.number");
        // The export name joins the localized sync name, the result number that initPageData bound
        // and today's date in ISO form, for example <name>_V1_yyyy-MM-dd for number V1.
        String exportName = PerAttPeriodKDString.periodSynName()+ "_"+version + "_"+ LocalDate.now();
        ListShowParameter listShowParameter = new ListShowParameter();
        // InContainer with the tab key as target renders the list inside the selected tab page.
        // The task id, tab key and export name reach the list as custom parameters.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(tabKey);
        listShowParameter.setCustomParam("task", taskId);
        listShowParameter.setCustomParam("tabKey", tabKey);
        listShowParameter.setCustomParam("exportName", exportName);
        listShowParameter.setShowTitle(false);
        // 平台容器list
        listShowParameter.setBillFormId("wtp_pertaskdetailquery");
        listShowParameter.setFormId("wtbs_rimlesslist");
        // Each tab selection overwrites "pageId", so later permission checks and exports act on
        // the list of the tab opened last.
        getView().getPageCache().put("pageId", listShowParameter.getPageId());
        getView().showForm(listShowParameter);
        getView().updateView();
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate fo = (FormOperate) args.getSource();
        String operateKey = fo.getOperateKey();
        // Only these five operations touch the embedded list or start work, so only they are
        // guarded. Other keys pass through unchanged.
        switch (operateKey) {
            case "rerunall":
            case "rerunselect":
            case "export":
            case "exportdetails":
            case "viewperattperiod":
                //避免权限控制漏洞，先做权限校验
                IFormView tabView = getView().getView(getView().getPageCache().get("pageId"));
                // The permission state of the embedded tab view is compared with this view. When
                // they differ the operation is cancelled and never reaches afterDoOperation.
                boolean isAuthChanged = WTCPermUtils.isViewAuthChanged(tabView, getView());
                if (isAuthChanged) {
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // A null or failed operation result skips all follow-up work.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            // "idset" holds the ids of the detail rows chosen in the embedded list. Only
            // rerunselect and viewperattperiod use it.
            List<Long> ids = getCache().get("idset", List.class);
            switch (operateKey) {
                case "rerunall":
                    // A null id list with isAll true makes executeTask rerun the whole task rather
                    // than a selection.
                    executeTask(null,true);
                    break;
                case "rerunselect":
                    if (CollectionUtils.isEmpty(ids)) {
                        getView().showTipNotification(PerAttPeriodKDString.selectOneMore());
                        return;
                    }
                    executeTask(ids, false);
                    break;
                case "export":
                    IFormView pageView = getView().getView(getView().getPageCache().get("pageId"));
                    // The export runs on the embedded list view, and sendFormAction pushes that
                    // view's queued actions to the client through this page.
                    pageView.invokeOperation("exportlist");
                    getView().sendFormAction(pageView);
                    break;
                case "exportdetails":
                    IFormView detailPage = getView().getView(getView().getPageCache().get("pageId"));
                    // The embedded view's app id is set to wtam before exportdetails is invoked on
                    // it. Its actions are then sent the same way as for export.
                    detailPage.getFormShowParameter().setAppId("wtam");
                    detailPage.invokeOperation("exportdetails");
                    getView().sendFormAction(detailPage);
                    break;
                case "viewperattperiod":
                    if (CollectionUtils.isEmpty(ids)) {
                        getView().showTipNotification(PerAttPeriodKDString.selectOneMore());
                        return;
                    }
                    showPerAttPeriod(ids);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 开启合并后的考勤期间报表
     *
     * @param ids 选中行
     */
    private void showPerAttPeriod(List<Long> ids) {
        // Without a bound sync result there is no org or date range to pass, so the report is not
        // opened.
        DynamicObject periodSynResultDy = getModel().getDataEntity().getDynamicObject("periodsynresult");
        if (periodSynResultDy == null) {
            return;
        }
        long taskId = getModel().getDataEntity().getLong("task.id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtaskdetail");
        // Filtering by this task drops any selected id that belongs to another task. If no rows
        // remain, an error is shown.
        QFilter qFilter = new QFilter("taskid", "=", taskId).and(new QFilter("id", "in", ids));
        DynamicObject[] taskDetails = helper.query("attfileboid.id", new QFilter[]{qFilter});
        if (taskDetails.length < 1) {
            getView().showErrorNotification(PerAttPeriodKDString.noExistAttFile());
            return;
        }
        // The set removes duplicates, so three selected rows that point to two attendance files
        // yield two ids.
        Set<Long> attFileBoIds = Arrays.stream(taskDetails)
                .map(dy -> dy.getLong("attfileboid.id")).collect(Collectors.toSet());
        // 业务组织
        long orgId = periodSynResultDy.getLong("org.id");
        // The page id combines this page id, the report key and the org id, so repeated opens for
        // the same org from this page reuse one id.
        String pageId = getView().getPageId() + "wtp_perattperiod" + orgId;
        Date startDate = periodSynResultDy.getDate("startdate");
        Date endDate = periodSynResultDy.getDate("enddate");
        Map<String, Object> subCustomParams = Maps.newHashMapWithExpectedSize(16);
        // Each date becomes a calendar date in the system time zone, passed as yyyy-MM-dd text. A
        // missing date is simply left out.
        if (null != startDate){
            subCustomParams.put("startDateStr",
                    startDate.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate().toString());
        }
        if (null != endDate){
            subCustomParams.put("endDateStr",
                    endDate.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate().toString());
        }
        // The file ids travel as one JSON array string, for example [101,102].
        subCustomParams.put("attfile", JSONArray.toJSONString(attFileBoIds));
        getView().showForm(PerAttPeriodDataService.getInstance().showPerAttPeriod(pageId, subCustomParams, Collections.emptySet()));
    }

    /**
     * 子页面关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // The "task" callback is handled by the shared service with false, where the result list
        // passes true.
        if ("task".equals(actionId)) {
            PeriodSyncFormService.getInstance().periodTaskEndCloseBack(getPageCache(), getView(), this,false);
        } else if ("showdetailcallback".equals(actionId)) {
            Object returnData = event.getReturnData();
            // The parent list is refreshed before this view is closed at the end of the branch.
            if (getView().getParentView() != null) {
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            }
            // The returned value is treated as a sync task id. Its result is loaded and shown
            // through the run-attendance-person detail.
            if (returnData != null) {
                String queryFields = String.join(",", "periodsyntask.id", "periodsyntask.taskstatus", "number", "id");
                DynamicObject resultDy = PeriodServiceHelper.getInstance().getPeriodSynTask(new QFilter("periodsyntask", "=", returnData), queryFields);
                PeriodSyncFormService.getInstance().showTaskDetail(resultDy, "periodsyntask_runattperson", getView());
            }
            getView().close();
        }
    }


    /**
     * 重新执行任务
     *
     *
     * @param ids       选中的任务明细行id
     * @param isAll     是否全部重跑
     */
    private void executeTask(List<Long> ids, boolean isAll) {
        // 任务id
        long taskId = getModel().getDataEntity().getLong("task.id");
        // 开始日期
        Date startDate = getModel().getDataEntity().getDate("periodsynresult.startdate");
        // 结束日期
        Date endDate = getModel().getDataEntity().getDate("periodsynresult.enddate");
        // 所属组织
        long orgId = getModel().getDataEntity().getLong("periodsynresult.org.id");
        // 版本
        String version = getModel().getDataEntity().getString("periodsynresult.number");
        // 调度任务实例化仓储
        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtp_period");
        WTCTaskEntity wtcTaskEntity = tieTaskRepository.loadTaskByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // 任务创建者id
        long creatorId = wtcTaskEntity.getCreatorId();
        // 当前用户id
        long currUserId = RequestContext.get().getCurrUserId();
        // 当前用户必须是任务创建者才能执行重新分析
        if (creatorId == 0 || creatorId != currUserId) {
            getView().showTipNotification(PerAttPeriodKDString.onlyRunOwnTask());
            return;
        }
        Set<Long> reRunFileVidSet ;
        // A null file set asks PeriodServiceHelper for the rerun file ids of the whole task.
        // Otherwise the selected detail rows are first mapped to their attendance file ids.
        if (isAll){
            reRunFileVidSet = PeriodServiceHelper.getInstance().
                    getReRunFileVidByTaskId(taskId, null);
        }else{
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtaskdetail");
            QFilter qFilter = new QFilter("taskid", "=", taskId).and(new QFilter("id", "in", ids));
            DynamicObject[] taskDetails = helper.query("attfileboid.id", new QFilter[]{qFilter});
            if (taskDetails.length < 1) {
                getView().showErrorNotification(PerAttPeriodKDString.noExistAttFile());
                return;
            }
            Set<Long> attFileBoIds = Arrays.stream(taskDetails)
                    .map(dy -> dy.getLong("attfileboid.id")).collect(Collectors.toSet());
            // 获取有权限的成员id
            reRunFileVidSet  = PeriodServiceHelper.getInstance().
                    getReRunFileVidByTaskId(taskId, attFileBoIds);
        }
        // A null or empty set means no file can be rerun. The permission message is shown and no
        // task form is built.
        if (reRunFileVidSet == null || reRunFileVidSet.size() == 0) {
            getView().showErrorNotification(PerAttPeriodKDString.allFileDoNotHavePermissionTips());
        } else {
            // The description is the localized rerun text followed directly by the result number,
            // with no separator.
            String desc = PerAttPeriodKDString.reRun() + version;
            // The rerun keeps the result's original date range and org.
            WTCTaskForm taskForm = PeriodSyncTaskParamService.getInstance().
                    genWTCTaskForm(reRunFileVidSet, startDate, endDate, desc, orgId, this);
            WTCDistributeTaskHelper.showProgress(getView(), taskForm.getCloseCallBack(), taskForm
                    .getCaption(), "wtp_period", taskForm);
        }
    }

    /**
     * 初始化页签标题及页面数据
     *
     */
    private void initPageData() {
        FormShowParameter parameter = getView().getFormShowParameter();
        String tabKey = (String)parameter.getCustomParam("tabKey");
        Tab tab = getView().getControl("tabap");
        Long taskId = (Long) parameter.getCustomParam("task");
        if (null == taskId) {
            taskId = Long.valueOf((String)parameter.getCustomParam("taskStr"));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtask");
        DynamicObject task = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", taskId)});
        // Tabs are taken by position, so the form must keep the run, success, failed and not-run
        // pages in this order. A count of 12 gives a caption like <text>（12）.
        TabPage joinPage = (TabPage) tab.getItems().get(0);
        String text = PerAttPeriodKDString.runAttFileCaption();
        joinPage.setText(new LocaleString(text + "（" + task.getLong("runattfile") + "）"));

        TabPage successPage = (TabPage) tab.getItems().get(1);
        String successText = PerAttPeriodKDString.successCaption();
        successPage.setText(new LocaleString(successText + "（" + task.getLong("succeedattfile") + "）"));

        TabPage failPage = (TabPage) tab.getItems().get(2);
        String failText = PerAttPeriodKDString.failCaption();
        failPage.setText(new LocaleString(failText + "（" + task.getLong("failedattfile") + "）"));

        TabPage noRunPage = (TabPage) tab.getItems().get(3);
        String noRunText = PerAttPeriodKDString.noRunAttFileCaption();
        noRunPage.setText(new LocaleString(noRunText + "（" + task.getLong("notrunattfile") + "）"));
        // A tabKey passed by the caller picks the starting tab. Otherwise runtab is activated.
        if (HRStringUtils.isNotEmpty(tabKey)){
            tab.activeTab(tabKey);
        }else {
            tab.activeTab("runtab");
        }
        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("wtp_periodsynresult");
        // The sync result is found through its periodsyntask.id. Both ids are stored in the model
        // so that tabSelected, executeTask and showPerAttPeriod can read the number, dates, org
        // and task.
        DynamicObject result = resultHelper.loadDynamicObject(new QFilter[]{new QFilter("periodsyntask.id", "=", taskId)});
        getModel().setValue("periodsynresult", result.get("id"));
        getModel().setValue("task", taskId);
    }

    /**
     * Each call wraps the same page cache in a new HRPageCache, so reads see what this page
     * stored.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }
}

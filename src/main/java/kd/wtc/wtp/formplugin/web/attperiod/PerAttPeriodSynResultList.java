/*
 * Lists period-synchronisation results, with the newest task start first, and adds a formatted
 * cost-time value to every fetched page. After a successful operation it opens the task form,
 * reruns a finished or terminated task for its rerunnable files, or terminates a running one.
 * Rerun and terminate refuse a selection of more than one row and validate status through
 * PeriodSyncFormService. Hyperlink clicks and close callbacks use the same service to open the
 * detail matching the clicked field or the returned task, and the list is refreshed after a detail
 * closes.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.common.constants.attperiod.PerAttPeriodConstants;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;
import kd.wtc.wtp.utils.PerAttPeriodUtils;

/**
 * <p> 期间同步结果单据列表 </p>
 */
public class PerAttPeriodSynResultList extends HRDataBaseList implements PerAttPeriodConstants {

    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        // Only the ordering is set, and no filter is added. Rows sort by task start date
        // descending, and ties fall to number descending.
        filterEvent.setOrderBy("periodsyntask.startdate desc, number desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The provider wraps the default one, so paging and the base query stay unchanged and only
        // the returned rows are extended.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty or null page is returned as is, because there is no row whose type
                // could take the extra property.
                if (rows == null || rows.isEmpty()) {
                    return rows;
                }

                // The "costtime" property is added to the entity type of the first row so that
                // row.set accepts the new field on every row of that type.
                DynamicSimpleProperty prop = new DynamicSimpleProperty();
                prop.setName("costtime");
                rows.get(0).getDataEntityType().getProperties().add(prop);
                rows.forEach(row -> {
                    // The raw periodsyntask.timecost value is turned into display text by
                    // PerAttPeriodUtils.msFormat.
                    long cost = row.getLong("periodsyntask.timecost");
                    String timeStr = PerAttPeriodUtils.msFormat(cost);
                    row.set("costtime", timeStr);
                });
                return rows;
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            String operateKey = args.getOperateKey();
            switch (operateKey) {
                case "taskdetail":
                    // 查看任务详情
                    genShowPeriodSynTaskDetail();
                    break;
                case "rerun":
                    // 重新分析
                    reGenPeriodTaskSynTask();

                    break;
                case "terminate":
                    // 终止任务
                    stopPeriodTaskSynTask();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 终止正在跑的任务
     */
    private void stopPeriodTaskSynTask() {
        // 校验是否选中多行
        if (checkSelectedRows()) {
            return;
        }
        // 任务状态校验
        if (PeriodSyncFormService.getInstance()
                .reRunAndStopValidate(getFocusRowPkId(), getView(), Collections.singletonList(WTCTaskStatus.RUNNING.getCode()),
                PerAttPeriodKDString.onlyStopRunningTaskTips(), false)) {
            return;
        }
        DynamicObject taskDy = PeriodServiceHelper.getInstance()
                .getPeriodSynTaskByTaskId(getFocusRowPkId(),
                        "periodsyntask.id");
        if (taskDy != null) {
            // The task is terminated by its sync task id under the wtp_period type. The list is
            // then refreshed to show the new status.
            WTCDistributeTaskHelper.terminateTask(taskDy.getLong("periodsyntask.id"),
                    "wtp_period");
            getView().showMessage(PerAttPeriodKDString.terminatingSuccessTips());
            ((IListView) getView()).refresh();
        }
    }

    /**
     * 重新生成期间同步结果分析任务
     */
    private void reGenPeriodTaskSynTask() {
        // 1、选中多行时提示并中止
        if (checkSelectedRows()) {
            return;
        }
        // Only fully finished or terminated tasks may be rerun.
        List<String> statusList =
                Arrays.asList(WTCTaskStatus.ALL_FINISHED.getCode(), WTCTaskStatus.TERMINATED.getCode());
        // 2、判断任务状态，若任务状态不是已完成或者已终止则提示
        if (PeriodSyncFormService.getInstance()
                .reRunAndStopValidate(getFocusRowPkId(), getView(), statusList, PerAttPeriodKDString.onlyReRunFinishedAndTerminatedTaskTips(), true)) {
            return;
        }
        String queryFields = String.join(",", "number", "periodsyntask.id", "org.id");
        DynamicObject taskDy = PeriodServiceHelper.getInstance()
                .getPeriodSynTaskByTaskId(getFocusRowPkId(), queryFields);
        // 3、获取需要重新执行的档案id集合
        Set<Long> reRunFileVidSet = PeriodServiceHelper.getInstance().
                getReRunFileVidByTaskId(taskDy.get("periodsyntask.id"), null);
        // 4、没有可重新执行的档案则提示，否则执行重新分析
        if (reRunFileVidSet == null || reRunFileVidSet.size() == 0) {
            // No rerunnable files means nothing can be rerun, so the permission message is shown
            // instead of a progress form.
            getView().showErrorNotification(PerAttPeriodKDString.allFileDoNotHavePermissionTips());
        } else {
            // The result number is formatted into the localized rerun description.
            String description = String.format(PerAttPeriodKDString.reRunSuccessDescription(), taskDy.getString("number"));
            WTCTaskForm wtcTaskForm = PeriodSyncTaskParamService.getInstance().
                    genWTCTaskForm(reRunFileVidSet,null,null,
                            description, taskDy.getLong("org.id"), this);
            WTCDistributeTaskHelper.showProgress(getView(), wtcTaskForm.getCloseCallBack(), wtcTaskForm.getCaption(),
                    "wtp_period", wtcTaskForm);
        }
    }

    /**
     * 检查是否选中了多行
     *
     * @return boolean
     */
    private boolean checkSelectedRows() {
        // Returns true only when more than one row is selected. Zero or one selected row returns
        // false.
        ListSelectedRowCollection selectedRows = getSelectedRows();
        if (selectedRows.size() > 1) {
            getView().showTipNotification(PerAttPeriodKDString.selectRowMoreThanOneTips());
            return true;
        }
        return false;
    }

    /**
     * 查看任务详情
     */
    public void genShowPeriodSynTaskDetail() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        // The focused row's primary key is the sync result id, and the result loaded here supplies
        // its task id and number.
        DynamicObject resultDy = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", getFocusRowPkId())});
        if (resultDy != null) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setCaption(PerAttPeriodKDString.taskCaption() + resultDy.getString("number"));
            // The page id includes the result id, so each result opens its own tab page.
            parameter.setPageId(getView().getPageId() + "wtp_periodsynresult" + resultDy.getString("id"));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId("wtp_periodtask");
            parameter.setStatus(OperationStatus.VIEW);
            // The task form opens read-only in a new main tab, keyed by the sync task id rather
            // than the result id.
            parameter.setPkId(resultDy.getLong("periodsyntask.id"));
            getView().showForm(parameter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default hyperlink action is cancelled. The clicked field name is then passed to
        // showTaskDetail, so each linked column opens its own detail for that row.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        ListSelectedRow row = clickEvent.getCurrentRow();
        Long rowId = (Long) row.getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject resultDy = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        if (resultDy != null) {
            PeriodSyncFormService.getInstance().showTaskDetail( resultDy, fieldName,getView() );
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("task".equals(actionId)) {
            // The "task" callback is handled by the shared service with true, where the detail
            // page passes false.
            PeriodSyncFormService.getInstance().periodTaskEndCloseBack(getPageCache(), getView(), this,true);
        } else if ("showdetailcallback".equals(actionId)) {
            Object returnData = event.getReturnData();
            // The returned value is treated as a sync task id. Its result is loaded and shown
            // through the run-attendance-person detail before the list refreshes.
            if (returnData != null) {
                String queryFields = String.join(",", "periodsyntask.id", "periodsyntask.taskstatus", "number", "id");
                DynamicObject resultDy = PeriodServiceHelper.getInstance().getPeriodSynTask(new QFilter("periodsyntask", "=", returnData), queryFields);
                PeriodSyncFormService.getInstance().showTaskDetail(resultDy, "periodsyntask_runattperson", getView());
            }
            ((IListView) getView()).refresh();
        }
    }
}

package kd.wtc.wtp.business.attperiod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * 期间同步的页面：同步结果详情的打开、任务结束后的回调、重新执行和终止的校验
 */
public final class PeriodSyncFormService {

    private static final PeriodSyncFormService INSTANCE = new PeriodSyncFormService();

    /**
     * The result list's count columns and the detail tab that each opens.
     */
    private static final Map<String, String> TAB_KEYS = new HashMap<>(8);

    private static final String RESULT_FIELDS = "id,number,periodsyntask.id,periodsyntask.taskstatus";

    static {
        TAB_KEYS.put("periodsyntask_runattperson", "runtab");
        TAB_KEYS.put("periodsyntask_successattperson", "successtab");
        TAB_KEYS.put("periodsyntask_failattperson", "failtab");
        TAB_KEYS.put("periodsyntask_notrunattperson", "noruntab");
    }

    private PeriodSyncFormService() {
    }

    public static PeriodSyncFormService getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the sync result detail of the task on the tab of the field.
     */
    public void showViewPeriodByTaskId(long taskId, String fieldName, IFormView view) {
        DynamicObject resultDy = PeriodServiceHelper.getInstance()
                .getPeriodSynTask(new QFilter("periodsyntask.id", "=", taskId), RESULT_FIELDS);
        showTaskDetail(resultDy, fieldName, view);
    }

    /**
     * Opens the detail (wtp_periodsyndetail) of a sync result in a new tab, on the tab of the clicked count
     * field (the run tab for any other field). Nothing opens without a result.
     */
    public void showTaskDetail(DynamicObject resultDy, String fieldName, IFormView view) {
        showTaskDetail(resultDy, fieldName, view, null);
    }

    private void showTaskDetail(DynamicObject resultDy, String fieldName, IFormView view, CloseCallBack callBack) {
        if (resultDy == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_periodsyndetail");
        parameter.setCaption(PerAttPeriodKDString.taskCaption() + resultDy.getString("number"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("task", resultDy.getLong("periodsyntask.id"));
        String tabKey = TAB_KEYS.get(fieldName);
        if (tabKey != null) {
            parameter.setCustomParam("tabKey", tabKey);
        }
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }

    /**
     * The end of a sync task (its progress closed): a list shows its rows again; the result of the task
     * (by the "taskId" in the page cache) opens, and a form hears "showdetailcallback" when it is closed.
     */
    public void periodTaskEndCloseBack(IPageCache pageCache, IFormView view, IFormPlugin plugin, boolean isList) {
        if (isList) {
            ((IListView) view).refresh();
        }
        String taskId = pageCache.get("taskId");
        if (taskId == null) {
            return;
        }
        DynamicObject resultDy = PeriodServiceHelper.getInstance()
                .getPeriodSynTask(new QFilter("periodsyntask.id", "=", Long.valueOf(taskId)), RESULT_FIELDS);
        showTaskDetail(resultDy, "periodsyntask_runattperson", view,
                isList ? null : new CloseCallBack(plugin, "showdetailcallback"));
    }

    /**
     * True, with the tips shown, when the result's task is not in one of the statuses, or, for a rerun,
     * was not created by the current user.
     */
    public boolean reRunAndStopValidate(Object resultId, IFormView view, List<String> statusList, String tips,
                                        boolean isReRun) {
        DynamicObject resultDy = PeriodServiceHelper.getInstance()
                .getPeriodSynTaskByTaskId(resultId, "id,periodsyntask.taskstatus,periodsyntask.creator.id");
        if (resultDy == null || !statusList.contains(resultDy.getString("periodsyntask.taskstatus"))) {
            view.showTipNotification(tips);
            return true;
        }
        if (isReRun && resultDy.getLong("periodsyntask.creator.id") != RequestContext.get().getCurrUserId()) {
            view.showTipNotification(PerAttPeriodKDString.onlyRunOwnTask());
            return true;
        }
        return false;
    }
}

/*
 * Runs on a background task click. Only when the scheduled task has ended does it clear the task
 * from the list and open the "periodsyntask_runattperson" result view for the wtc task id stored
 * in the job params. Clicks on a running task do nothing here.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Map;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;

/**
 *
 *周期同步 后台任务点击插件，任务结束后打开同步结果页面
 */
public class PeriodTaskClick extends MyTaskClick {

	
	/**
	 * Key in the job form params under which the sync task id is stored.
	 */
	private static final String WTC_TASK_ID = "wtcTaskId";
	
	@Override
	public void click(ClickEventArgs args) {
		TaskInfo taskInfo = queryTask();
        if (taskInfo.isTaskEnd()) {
            args.setClearTask(true);
            JobFormInfo jobFormInfo = getJobFormInfo();
            Map<String, Object> params = jobFormInfo.getParams();
            if (params != null && params.get(WTC_TASK_ID) != null) {
            	// The stored value must be a Long, which is then unboxed; any other type makes the
            	// cast throw.
            	long taskId = (long) params.get(WTC_TASK_ID);
            	PeriodSyncFormService.getInstance().showViewPeriodByTaskId(taskId, "periodsyntask_runattperson", this.getMainView());
            }
        }
	}
}

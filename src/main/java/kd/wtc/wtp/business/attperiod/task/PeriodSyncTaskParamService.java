/*
 * Builds the progress-task form that starts a period sync. It packs the file versions, date range,
 * description and org into a PeriodTaskRepVo, adds a coded version number and a new global task
 * id, and serializes the request into the form's custom parameters. The task id is also put in the
 * calling plug-in's page cache, where the end-of-task callback reads it back to open the task's
 * result.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * 期间同步任务参数：同步任务的请求和进度任务
 */
public final class PeriodSyncTaskParamService {

    private static final PeriodSyncTaskParamService INSTANCE = new PeriodSyncTaskParamService();

    private PeriodSyncTaskParamService() {
    }

    public static PeriodSyncTaskParamService getInstance() {
        return INSTANCE;
    }

    /**
     * The sync task of these file versions, dates, description and org: a new version number and task id
     * (kept in the plug-in's page cache under "taskId"), ended with the close callback "task" on the
     * plug-in, clicked through PeriodTaskClick.
     */
    public WTCTaskForm genWTCTaskForm(Set<Long> attFileVidSet, Date startDate, Date endDate, String description,
                                      long orgId, IFormPlugin plugin) {
        PeriodTaskRepVo periodTaskRepVo = new PeriodTaskRepVo();
        periodTaskRepVo.setAttFileVidSet(attFileVidSet);
        periodTaskRepVo.setStartDate(startDate);
        periodTaskRepVo.setEndDate(endDate);
        periodTaskRepVo.setDescription(description);
        periodTaskRepVo.setOrgId(orgId);
        // The version is taken from the wtp_periodtask code rule applied to a new, unsaved object,
        // so each call draws a new number; the same number also forms the caption below.
        periodTaskRepVo.setVersion(CodeRuleServiceHelper.getNumber("wtp_periodtask",
                BusinessDataServiceHelper.newDynamicObject("wtp_periodtask"), null));
        long taskId = DB.genGlobalLongId();
        periodTaskRepVo.setTaskId(taskId);
        // Stored as a string because the page cache holds strings;
        // PeriodSyncFormService.periodTaskEndCloseBack parses it with Long.valueOf to find this
        // task's result, so this line must stay in step with that key.
        plugin.getView().getPageCache().put("taskId", String.valueOf(taskId));
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtp_period");
        taskForm.setCaption(WTCStringUtils.joinStr(PerAttPeriodKDString.periodSynTaskName(), "-",
                periodTaskRepVo.getVersion()));
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setCloseCallBack(new CloseCallBack(plugin, "task"));
        taskForm.setClickClassName("kd.wtc.wtp.formplugin.web.attperiod.PeriodTaskClick");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // The whole request travels as one Base64 string under "PerPeriodTaskRepVo", so the side
        // that runs the task must deserialize the same PeriodTaskRepVo class.
        params.put("PerPeriodTaskRepVo", SerializationUtils.serializeToBase64(periodTaskRepVo));
        taskForm.setCustomParams(params);
        return taskForm;
    }
}

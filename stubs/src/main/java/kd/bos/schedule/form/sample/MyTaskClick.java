// Stand-in for the host platform's task click handler base: the host creates the class named by the job,
// hands it the task, the job form's description and the main view, then calls click.
package kd.bos.schedule.form.sample;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public class MyTaskClick {
    private TaskInfo taskInfo;
    private JobFormInfo jobFormInfo;
    private IFormView mainView;

    public void init(TaskInfo taskInfo, JobFormInfo jobFormInfo, IFormView mainView) {
        this.taskInfo = taskInfo;
        this.jobFormInfo = jobFormInfo;
        this.mainView = mainView;
    }

    public TaskInfo queryTask() {
        return taskInfo;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void click(ClickEventArgs args) {
    }
}

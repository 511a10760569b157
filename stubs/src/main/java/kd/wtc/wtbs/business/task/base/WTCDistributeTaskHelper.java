// Stand-in for the attendance platform's distributed tasks. The work of a task runs on other machines,
// which are not rebuilt: starting a task opens its progress form (wtbs_taskprogress) under the view, with
// the task's close callback, so that closing the progress form hands the end of the task to the plug-in.
// Terminating a task sets its status in the category's task entity.
package kd.wtc.wtbs.business.task.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.MemoryStore;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCDistributeTaskHelper {
    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category,
                                    WTCTaskForm taskForm) {
        FormShowParameter progress = new FormShowParameter();
        progress.setFormId("wtbs_taskprogress");
        progress.setCaption(caption);
        progress.getOpenStyle().setShowType(ShowType.Modal);
        progress.setCloseCallBack(closeCallBack);
        progress.setCustomParam("category", category);
        progress.setCustomParam("clickClassName", taskForm.getClickClassName());
        if (taskForm.getCustomParams() != null) {
            progress.getCustomParams().putAll(taskForm.getCustomParams());
        }
        view.showForm(progress);
    }

    public static void terminateTask(long taskId, String category) {
        DynamicObject task = MemoryStore.load(category + "task", taskId);
        if (task != null) {
            task.set("taskstatus", WTCTaskStatus.TERMINATED.getCode());
            MemoryStore.save(task);
        }
    }
}

// Stand-in for the host platform's background task record: its id and whether it has ended.
package kd.bos.schedule.api;

public class TaskInfo {
    private final String id;
    private final boolean taskEnd;

    public TaskInfo(String id, boolean taskEnd) {
        this.id = id;
        this.taskEnd = taskEnd;
    }

    public String getId() {
        return id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }
}

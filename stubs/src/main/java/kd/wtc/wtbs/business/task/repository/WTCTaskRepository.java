// Stand-in for the attendance platform's store of distributed tasks of one category: the tasks are the
// rows of the entity "<category>task" (e.g. wtp_periodtask) in the in-memory store.
package kd.wtc.wtbs.business.task.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCTaskRepository {
    public static final String NO_CUSTOM_CONDITION = null;

    private final String entity;

    public WTCTaskRepository(String category) {
        this.entity = category + "task";
    }

    /** The task, or one with creator 0 when there is no such task. */
    public WTCTaskEntity loadTaskByTaskId(long taskId, String customCondition) {
        DynamicObject task = MemoryStore.load(entity, taskId);
        return new WTCTaskEntity(taskId, task == null ? 0L : task.getLong("creator.id"));
    }
}

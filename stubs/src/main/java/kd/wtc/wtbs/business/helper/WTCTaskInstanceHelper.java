// Stand-in for the attendance platform's task helpers: the task store of a category.
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class WTCTaskInstanceHelper {
    public static WTCTaskRepository getRepository(String category) {
        return new WTCTaskRepository(category);
    }
}

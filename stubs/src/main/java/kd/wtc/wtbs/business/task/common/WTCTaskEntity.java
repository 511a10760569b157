// Stand-in for the attendance platform's distributed task record: its id and creator.
package kd.wtc.wtbs.business.task.common;

public class WTCTaskEntity {
    private final long id;
    private final long creatorId;

    public WTCTaskEntity(long id, long creatorId) {
        this.id = id;
        this.creatorId = creatorId;
    }

    public long getId() {
        return id;
    }

    public long getCreatorId() {
        return creatorId;
    }
}

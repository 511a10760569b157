// Stand-in for the attendance platform's query service of attendance file schedules, over the
// in-memory store: a schedule's rows live in its page's entity and name their file's boid in
// "attfileid"; "datastatus" is a row's history status, "busistatus" its business status. Unless other
// statuses are asked for, only valid rows are read: time history in datastatus "0", "1" or "2", the
// others in busistatus "1".
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The schedule rows that pass the query. */
    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleEnum schedule, AttFileScheduleQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getFileBoIdSet() != null) {
            filters.add(new QFilter("attfileid", "in", param.getFileBoIdSet()));
        }
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        } else if (schedule.isTimeHis()) {
            filters.add(new QFilter("datastatus", "in", java.util.Arrays.asList("0", "1", "2")));
        }
        if (param.getBusyStatus() != null) {
            filters.add(new QFilter("busistatus", "in", param.getBusyStatus()));
        } else if (!schedule.isTimeHis()) {
            filters.add(new QFilter("busistatus", "=", "1"));
        }
        String properties = param.getProperties() == null ? "id" : param.getProperties();
        if (param.isLoad()) {
            return MemoryStore.query(schedule.getPageId(), filters, "id");
        }
        return MemoryStore.select(schedule.getPageId(), properties + ",attfileid", filters, "id", false);
    }

    /** The schedule rows that pass the query, by their file's boid. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum schedule, AttFileScheduleQueryParam param) {
        Map<Long, List<DynamicObject>> byFile = new LinkedHashMap<>();
        for (DynamicObject row : queryAttFileScheduleByList(schedule, param)) {
            byFile.computeIfAbsent(row.getLong("attfileid.id"), k -> new ArrayList<>()).add(row);
        }
        return byFile;
    }
}

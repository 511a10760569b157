// Stand-in for the attendance platform's schedule query of attendance files, over the in-memory store:
// the rows of the schedule page's entity that refer to the files (attfileid), by file boid.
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

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum schedule,
                                                               AttFileScheduleQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getFileBoIdSet() != null) {
            filters.add(new QFilter("attfileid", "in", param.getFileBoIdSet()));
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        }
        if (param.getBusyStatus() != null) {
            filters.add(new QFilter("busistatus", "in", param.getBusyStatus()));
        }
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : MemoryStore.query(schedule.getPageId(), filters, "id")) {
            result.computeIfAbsent(row.getLong("attfileid"), k -> new ArrayList<>()).add(row);
        }
        return result;
    }
}

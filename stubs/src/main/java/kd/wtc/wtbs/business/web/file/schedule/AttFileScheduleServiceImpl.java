// Stand-in for the attendance platform's schedule query of attendance files, over the in-memory store:
// the rows of the schedule page's entity that refer to the files (attfileid), by file boid. Unless other
// statuses are asked for, only valid records are read: time history in datastatus "0", "1" or "2",
// events in busistatus "1".
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
        if (schedule.isTimeHis()) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus() != null ? param.getHisStatus()
                    : Arrays.asList("0", "1", "2")));
        } else {
            filters.add(new QFilter("busistatus", "in", param.getBusyStatus() != null ? param.getBusyStatus()
                    : Collections.singletonList("1")));
        }
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : MemoryStore.query(schedule.getPageId(), filters, "id")) {
            result.computeIfAbsent(row.getLong("attfileid"), k -> new ArrayList<>()).add(row);
        }
        return result;
    }
}

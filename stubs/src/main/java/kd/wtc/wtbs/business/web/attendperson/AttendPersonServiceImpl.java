// Stand-in for the attendance platform's attendance person service, over the in-memory store: the
// persons' other information from wtp_attperotherinfo (person, qtfirsteffectdate).
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo;

public class AttendPersonServiceImpl {
    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, AttendPersonOtherInfo> batchQueryAttPersonOtherInfoByPersonIds(List<Long> personIds) {
        Map<Long, AttendPersonOtherInfo> result = new HashMap<>();
        for (DynamicObject row : MemoryStore.select("wtp_attperotherinfo", "person,qtfirsteffectdate",
                Collections.singletonList(new QFilter("person", "in", personIds)), "id", true)) {
            result.put(row.getLong("person"), new AttendPersonOtherInfo(row.getDate("qtfirsteffectdate")));
        }
        return result;
    }
}

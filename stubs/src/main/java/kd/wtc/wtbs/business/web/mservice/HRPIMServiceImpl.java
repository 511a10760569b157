// Stand-in for the attendance platform's client of the HR person service, over the in-memory store: a
// person's base info is the row of "hrpi_person"; work ages are rows of "hrpi_workage" (person,
// servicelength, socialworkage, bsed, bsled).
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRPIMServiceImpl {
    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        for (DynamicProperty p : row.getDataEntityType().getProperties()) {
            map.put(p.getName(), row.get(p.getName()));
        }
        return map;
    }

    /** The base info of the person, or null when there is none. */
    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject person = MemoryStore.load("hrpi_person", personId);
        return person == null ? null : toMap(person);
    }

    /** The work age rows of the persons whose span meets [start, end]. */
    public List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date start, Date end,
                                                                                         List<Long> personIds) {
        QFilter filter = new QFilter("person.id", "in", personIds).and("bsed", "<=", end).and("bsled", ">=", start);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : MemoryStore.query("hrpi_workage", Arrays.asList(filter), "id")) {
            result.add(toMap(row));
        }
        return result;
    }
}

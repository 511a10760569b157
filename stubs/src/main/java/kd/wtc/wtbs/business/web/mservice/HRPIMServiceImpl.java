// Stand-in for the HR person service: a person's attached records (e.g. "hrpi_fertilityinfo") read from
// the in-memory store, each as a map of its values, a reference as "<key>_id".
package kd.wtc.wtbs.business.web.mservice;

import java.util.HashMap;
import java.util.Date;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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

    /** The records of the persons, with the selected properties (null: all). */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, String properties, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : MemoryStore.select(entity, properties,
                Collections.singletonList(new QFilter("person", "in", personIds)), "id", false)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (DynamicProperty p : row.getDataEntityType().getProperties()) {
                Object v = row.get(p.getName());
                if (v instanceof DynamicObject) {
                    map.put(p.getName() + "_id", ((DynamicObject) v).getPkValue());
                } else {
                    map.put(p.getName(), v);
                }
            }
            result.add(map);
        }
        return result;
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

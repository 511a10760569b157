// Stand-in for the HR person service: a person's attached records (e.g. "hrpi_fertilityinfo") read from
// the in-memory store, each as a map of its values, a reference as "<key>_id".
package kd.wtc.wtbs.business.web.mservice;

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
}

// Stand-in for the HR person service over the in-memory store: a person's attached records (e.g.
// "hrpi_fertilityinfo") each as a map of its values, a reference as "<key>_id"; post relations
// (hrpi_empposorgrel) and service records (hrpi_depemp) as rows.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

    /**
     * The rows of the entity of these persons (and employees, when given) whose range (startdate to
     * enddate) meets the range from start to end.
     */
    public List<DynamicObject> listIntersectBusinessInfo(String entity, String selectProperties, Date start, Date end,
                                                         List<Long> personIds, List<Long> employeeIds, QFilter filter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("person", "in", personIds));
        if (employeeIds != null && !employeeIds.isEmpty()) {
            filters.add(new QFilter("employee", "in", employeeIds));
        }
        filters.add(new QFilter("startdate", "<=", end));
        filters.add(new QFilter("enddate", ">=", start));
        if (filter != null) {
            filters.add(filter);
        }
        return MemoryStore.select(entity, selectProperties, filters, "startdate,id", false);
    }

    /** The rows of the entity that pass the filter, with the selected properties. */
    public DynamicObject[] listFieldsFilterInfo(String selectProperties, QFilter filter, String entity) {
        return MemoryStore.select(entity, selectProperties, Collections.singletonList(filter), "id", true)
                .toArray(new DynamicObject[0]);
    }

    /**
     * The service records (hrpi_depemp) of each query (person, and employee, admin org and position when
     * not 0), keyed by "person_employee_adminorg_position".
     */
    public Map<String, List<DynamicObject>> listDepEmpInfo(List<Map<String, Object>> params) {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        for (Map<String, Object> param : params) {
            List<QFilter> filters = new ArrayList<>();
            StringBuilder key = new StringBuilder();
            for (String field : new String[]{"person", "employee", "adminorg", "position"}) {
                Object id = param.get(field);
                key.append(key.length() == 0 ? "" : "_").append(id);
                if (id instanceof Number && ((Number) id).longValue() != 0L) {
                    filters.add(new QFilter(field, "=", id));
                }
            }
            List<DynamicObject> rows = MemoryStore.select("hrpi_depemp", "id,boid,person,employee", filters, "id", false);
            if (!rows.isEmpty()) {
                result.put(key.toString(), rows);
            }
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

// Stand-in for the HR platform's data access helper of one entity: it queries and writes the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private static List<QFilter> list(QFilter[] filters) {
        return filters == null ? Collections.emptyList() : Arrays.asList(filters);
    }

    /**
     * Saves the objects. One that is stored already (a row queried with some properties) writes the
     * properties it holds over the stored row; a reference it holds only in part stays as stored.
     */
    public Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            Object pk = objs[i].getPkValue();
            DynamicObject stored = pk == null ? null : MemoryStore.load(entityName, pk);
            if (stored == null) {
                ids[i] = MemoryStore.save(objs[i]);
                continue;
            }
            for (String key : objs[i].getLoadedProperties()) {
                Object value = objs[i].get(key);
                if (!(value instanceof DynamicObject && stored.get(key) instanceof DynamicObject)) {
                    stored.set(key, value);
                }
            }
            ids[i] = MemoryStore.save(stored);
        }
        return ids;
    }

    public Object[] save(kd.bos.dataentity.entity.DynamicObjectCollection objs) {
        return save(objs.toArray(new DynamicObject[0]));
    }

    public int deleteByFilter(QFilter[] filters) {
        return MemoryStore.delete(entityName, list(filters));
    }

    public boolean isExists(Object pk) {
        return pk != null && MemoryStore.load(entityName, pk) != null;
    }

    public boolean isExists(QFilter filter) {
        return !MemoryStore.query(entityName, Collections.singletonList(filter), null).isEmpty();
    }

    /** The first stored object that matches, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = MemoryStore.query(entityName, Collections.singletonList(filter), "id");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first stored object that matches every filter, or null. */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.query(entityName, list(filters), "id");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row with this id (or the first that passes this filter), with the selected properties, or null. */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, filterOf(pk).toArray(new QFilter[0]));
    }

    /** Writes the object over the stored one of the same id. */
    public void updateOne(DynamicObject obj) {
        MemoryStore.save(obj);
    }

    /** The first row that matches, with the selected properties, or null. */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.select(entityName, selectProperties, list(filters), null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The whole row with this id, or null. */
    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    /** The whole row with this id, or null. */
    public DynamicObject queryOne(Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    /** The rows that match, with the selected properties and, as the platform loads it, the id. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        String select = selectProperties == null || selectProperties.trim().isEmpty()
                || Arrays.asList(selectProperties.replace(" ", "").split(",")).contains("id") ? selectProperties
                : "id," + selectProperties;
        return MemoryStore.select(entityName, select, list(filters), null, false).toArray(new DynamicObject[0]);
    }

    /** The first flat row (keyed by the selected names) that matches, or null. */
    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        DynamicObject[] rows = queryOriginalArray(selectProperties, new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    /** The stored objects with these ids. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.query(entityName, list(filters), null).toArray(new DynamicObject[0]);
    }

    /** Flat rows keyed by the selected names, e.g. "org.id". */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return MemoryStore.select(entityName, selectProperties, list(filters), null, true).toArray(new DynamicObject[0]);
    }

    private static List<QFilter> filterOf(Object pkOrFilter) {
        return Collections.singletonList(pkOrFilter instanceof QFilter ? (QFilter) pkOrFilter
                : new QFilter("id", "=", pkOrFilter));
    }

    /** Like queryOne, as a flat row keyed by the selected names. */
    public DynamicObject queryOriginalOne(String selectProperties, Object pkOrFilter) {
        List<DynamicObject> rows = MemoryStore.select(entityName, selectProperties, filterOf(pkOrFilter), "id", true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return MemoryStore.select(entityName, selectProperties, list(filters), orderBy, true).toArray(new DynamicObject[0]);
    }

    /** A new empty row of the entity (not stored). */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName));
    }
}

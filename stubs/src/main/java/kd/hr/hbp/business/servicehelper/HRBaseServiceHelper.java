// Stand-in for the HR platform's data access for one entity, on the in-memory store.
package kd.hr.hbp.business.servicehelper;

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

    public boolean isExists(QFilter filter) {
        return !MemoryStore.query(entityName, Collections.singletonList(filter), null).isEmpty();
    }

    /** The first stored object that matches, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = MemoryStore.query(entityName, Collections.singletonList(filter), "id");
        return rows.isEmpty() ? null : rows.get(0);
    }
}

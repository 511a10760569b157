// Stand-in for the attendance platform's person filter service: the person range (a rule condition,
// JSON) of a data row is kept in the in-memory entity "wtbd_perfilterconfig" (metanumber, basedataid,
// conditions).
package kd.wtc.wtbs.business.personfilter;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class PersonFilterServiceImpl {
    private static final String ENTITY = "wtbd_perfilterconfig";
    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Stores the conditions of the row dataId of the entity, replacing those stored before. */
    public void updateConfig(String metaNumber, String conditions, Long dataId) {
        List<QFilter> filters = Arrays.asList(new QFilter("metanumber", "=", metaNumber),
                new QFilter("basedataid", "=", dataId));
        List<DynamicObject> rows = MemoryStore.query(ENTITY, filters, null);
        DynamicObject config = rows.isEmpty() ? new DynamicObject(new DynamicObjectType(ENTITY)) : rows.get(0);
        config.set("metanumber", metaNumber);
        config.set("basedataid", dataId);
        config.set("conditions", conditions);
        MemoryStore.save(config);
    }
}

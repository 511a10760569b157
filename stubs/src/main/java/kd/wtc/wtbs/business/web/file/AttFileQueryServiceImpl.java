// Stand-in for the attendance platform's attendance file query service, over the in-memory store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    public static final String ENTITY = "wtp_attfilebase";
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The attendance file version with this id, with the selected properties, or null. */
    public DynamicObject queryOneAttFile(String selectProperties, Object id) {
        List<DynamicObject> rows = MemoryStore.select(ENTITY, selectProperties,
                Collections.singletonList(new QFilter("id", "=", id)), "id", false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The attendance file versions with these ids, with the selected properties. */
    public List<DynamicObject> queryAttFileByIds(String selectProperties, List<?> ids) {
        return MemoryStore.select(ENTITY, selectProperties,
                Collections.singletonList(new QFilter("id", "in", ids)), "id", false);
    }

    /**
     * The attendance file versions the parameters ask for: by number, employee, current version or not, usable
     * status; with the properties asked for (original values).
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getSetFileNumber() != null) {
            filters.add(new QFilter("number", "in", param.getSetFileNumber()));
        }
        if (param.getEmpPersonSetIds() != null) {
            filters.add(new QFilter("employee", "in", param.getEmpPersonSetIds()));
        }
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        return MemoryStore.select(ENTITY, param.getProperties(), filters, "id", true);
    }

    /** The first attendance file version the parameters ask for, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }
}

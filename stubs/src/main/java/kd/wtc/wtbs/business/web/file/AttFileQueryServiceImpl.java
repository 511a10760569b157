// Stand-in for the attendance platform's attendance file query service, over the in-memory store. A file
// (boid) has versions; the current one has iscurrentversion true.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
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

    /** The attendance file versions with these ids, with the selected properties. */
    public List<DynamicObject> queryAttFileByIds(String selectProperties, List<Long> ids) {
        return MemoryStore.select(ENTITY, selectProperties,
                Collections.singletonList(new QFilter("id", "in", ids)), "id", false);
    }

    /** The current version of the file with this boid, with the selected properties, or null. */
    public DynamicObject queryOneAttFile(String selectProperties, long boId) {
        List<DynamicObject> rows = MemoryStore.select(ENTITY, selectProperties, Arrays.asList(
                new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", true)), "id", false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The file versions that pass the parameters' filter, boid and statuses. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.isCurrentVersion()) {
            filters.add(new QFilter("iscurrentversion", "=", true));
        }
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "in", param.getAttStatus()));
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        return MemoryStore.select(ENTITY, param.getProperties(), filters, "id", false);
    }

    /** The first of queryAttFiles, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> rows = queryAttFiles(param);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

// Stand-in for the attendance platform's attendance file query service, over the in-memory store. A file
// is versioned: its current version has iscurrentversion "1", history versions "0", all share its boid.
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl implements IAttFileQueryService {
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

    /** The file versions that pass the parameters, with their properties. */
    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getSetFileNumber() != null) {
            filters.add(new QFilter("number", "in", param.getSetFileNumber()));
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("attstatus", "=", param.getAttStatus()));
        }
        if (param.getEmpPersonSetIds() != null) {
            filters.add(new QFilter("employee", "in", param.getEmpPersonSetIds()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(new QFilter("iscurrentversion", "=", "1"));
        }
        return MemoryStore.select(ENTITY, param.getProperties(), filters, "id", false);
    }

    /** A page of the files the user may see that pass the query, with its properties. */
    public kd.wtc.wtbs.common.model.Page<DynamicObject> queryAttFileF7WithPerm(
            kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam param, int start, int limit) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(AttFileQueryHelper.getAttFileAuthQFilter());
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (!param.isHistory()) {
            filters.add(new QFilter("iscurrentversion", "=", "1"));
        }
        List<DynamicObject> all = MemoryStore.select(ENTITY, param.getProperties(), filters, "id", false);
        return new kd.wtc.wtbs.common.model.Page<>(all.subList(Math.min(start, all.size()),
                Math.min(start + limit, all.size())));
    }

    /** The first file version the parameters ask for, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }

}

// Stand-in for the attendance platform's attendance file permission helper: the files of the orgs the
// user may see; the one user may see every org in the store ("bos_org"); the ids (and boids) of the
// file versions that pass filters, as a data set.
package kd.wtc.wtbs.business.web.file;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AttFileQueryHelper {
    private AttFileQueryHelper() {
    }

    public static QFilter getAttFileAuthQFilter() {
        List<Object> orgIds = MemoryStore.query("bos_org", Collections.emptyList(), "id").stream()
                .map(org -> org.getPkValue()).collect(Collectors.toList());
        return new QFilter("org", "in", orgIds);
    }

    /** The ids and boids of the file versions that pass the filters, as a data set. */
    public static kd.bos.algo.DataSet queryAttFileDataSet(List<QFilter> qFilters) {
        List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject file : MemoryStore.query(AttFileQueryServiceImpl.ENTITY, qFilters, "number,id")) {
            java.util.Map<String, Object> row = new java.util.HashMap<>();
            row.put("id", file.getPkValue());
            row.put("boid", file.get("boid"));
            rows.add(new kd.bos.algo.Row(row));
        }
        return new kd.bos.algo.DataSet(rows);
    }
}

// Stand-in for the attendance platform's attendance file query helper: the ids (and boids) of the file versions
// that pass the filters, as a data set, over the in-memory store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AttFileQueryHelper {
    private AttFileQueryHelper() {
    }

    public static DataSet queryAttFileDataSet(List<QFilter> qFilters) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject file : MemoryStore.query(AttFileQueryServiceImpl.ENTITY, qFilters, "number,id")) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", file.getPkValue());
            row.put("boid", file.get("boid"));
            rows.add(new Row(row));
        }
        return new DataSet(rows);
    }
}

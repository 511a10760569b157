// Stand-in for the host platform's cached data set: rows kept under an id, read page by page.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class CachedDataSet {
    private final String cacheId;
    private final List<Row> rows;

    CachedDataSet(String cacheId, List<Row> rows) {
        this.cacheId = cacheId;
        this.rows = new ArrayList<>(rows);
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<Row> getList(int start, int limit) {
        return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
    }
}

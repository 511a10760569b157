// Stand-in for the host platform's data set: rows read once, in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Keeps the rows in the algo cache and hands back the cached set. */
    public CachedDataSet cache(CacheHint hint) {
        return Algo.cache(rows);
    }

    @Override
    public void close() {
    }
}

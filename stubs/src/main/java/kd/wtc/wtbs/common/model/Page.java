// Stand-in for the attendance platform's page of query results.
package kd.wtc.wtbs.common.model;

import java.util.List;

public class Page<T> {
    private final List<T> listRecords;
    private final int total;

    public Page(List<T> listRecords, int total) {
        this.listRecords = listRecords;
        this.total = total;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public int getTotal() {
        return total;
    }
}

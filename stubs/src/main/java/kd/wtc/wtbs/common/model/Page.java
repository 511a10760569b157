// Stand-in for the attendance platform's page of query results.
package kd.wtc.wtbs.common.model;

import java.util.List;

public class Page<T> {
    private final List<T> listRecords;

    public Page(List<T> listRecords) {
        this.listRecords = listRecords;
    }

    public List<T> getListRecords() {
        return listRecords;
    }
}

// Stand-in for the host platform's result counts of a list query (shown in the list's pager).
package kd.bos.entity.list;

public class QueryResult {
    private int billDataCount;
    private int dataCount;

    public int getBillDataCount() {
        return billDataCount;
    }

    public void setBillDataCount(int billDataCount) {
        this.billDataCount = billDataCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }
}

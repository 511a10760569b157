/*
 * An immutable holder of one entry deal's id, as QTDealRecordDBService builds it from a query row.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

/**
 * 定额单据分录的交易记录
 */
public class QTBillEntryDeal {

    private final long id;

    public QTBillEntryDeal(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}

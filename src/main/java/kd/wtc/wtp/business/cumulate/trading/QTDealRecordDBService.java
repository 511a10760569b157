/*
 * Reads the entry deals of quota bill deals from wtte_qtbillentrydeal. loadBEDByBDID keeps the
 * rows whose billdeal reference has the given id, selects only the id column and wraps each id in
 * a QTBillEntryDeal. Callers therefore get row identities only, with no other fields.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/**
 * 定额交易记录的读取
 */
public final class QTDealRecordDBService {

    /**
     * 单据分录交易：每行以 billdeal 指向其所属的单据交易
     */
    public static final HRBaseServiceHelper billEntryDealDao = new HRBaseServiceHelper("wtte_qtbillentrydeal");

    private QTDealRecordDBService() {
    }

    /**
     * The entry deals of one bill deal, by the bill deal's id.
     */
    public static List<QTBillEntryDeal> loadBEDByBDID(long billDealId) {
        // When no row points at billDealId, the query array is empty and the result is an empty
        // list.
        return Stream.of(billEntryDealDao.query("id", new QFilter[]{new QFilter("billdeal.id", "=", billDealId)}))
                .map(row -> new QTBillEntryDeal(row.getLong("id"))).collect(Collectors.toList());
    }
}

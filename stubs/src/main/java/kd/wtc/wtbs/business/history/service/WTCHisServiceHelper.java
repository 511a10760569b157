// Stand-in for the attendance platform's history helpers: the filters of the history model (datastatus
// "0", "1" and "2" are valid, "-1" and "-2" not; iscurrentversion marks the current row of a boid) and the
// revise records of versions, kept as rows of "hbp_reviserecord" (entitynumber, boid, versionid, reviserecord).
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.common.api.HrApiResponse;

public class WTCHisServiceHelper {
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"));
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    /** Rows whose span [startField, endField] meets [start, end]; a null date leaves that side open. */
    public static QFilter getDateQFilter(Date start, Date end, String startField, String endField) {
        QFilter filter = end == null ? null : new QFilter(startField, "<=", end);
        if (start != null) {
            filter = filter == null ? new QFilter(endField, ">=", start) : filter.and(endField, ">=", start);
        }
        return filter == null ? new QFilter("id", "is not null", null) : filter;
    }

    public static HrApiResponse<List<HisReviseRecordReturnParamBo>> getReviseRecord(String entityNumber, Long boId,
                                                                                  List<Long> versionIds) {
        List<HisReviseRecordReturnParamBo> records = new ArrayList<>();
        QFilter filter = new QFilter("entitynumber", "=", entityNumber).and("boid", "=", boId)
                .and("versionid", "in", versionIds);
        for (DynamicObject row : MemoryStore.query("hbp_reviserecord", Arrays.asList(filter), "id")) {
            records.add(new HisReviseRecordReturnParamBo(row.getLong("versionid"), row.getString("reviserecord")));
        }
        return HrApiResponse.success(records);
    }
}

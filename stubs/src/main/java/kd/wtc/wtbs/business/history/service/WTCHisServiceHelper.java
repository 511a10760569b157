// Stand-in for the attendance platform's history (versioned data) helper: a row of a versioned entity
// is its current version (iscurrentversion "1") or a history version ("0"); its datastatus is "1"
// while in effect. An open end is the maximum end date.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.common.api.HrApiResponse;
import java.util.Calendar;
import java.util.Date;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    /** 2999-12-31. */
    public static Date getMaxEndDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    /** Data that is audited and enabled. */
    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    /** Rows whose status field is none of the values. */
    public static QFilter statusNotInQFilter(String field, String[] values) {
        return new QFilter(field, "not in", Arrays.asList(values));
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current ? "1" : "0");
    }

    /** The earliest date a history range may end on: 1900-01-01. */
    public static Date getMinEndDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900, Calendar.JANUARY, 1);
        return c.getTime();
    }

    /** The fields of a history version that a copy of its data leaves out (its identity and version). */
    public static java.util.Set<String> getHisIgnoreKeysSet() {
        return new java.util.HashSet<>(java.util.Arrays.asList("id", "boid", "iscurrentversion", "sourcevid",
                "datastatus", "hisversion", "firstbsed", "createtime", "creator", "modifytime", "modifier"));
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

package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 期间同步结果、任务明细和人员考勤期间的查询
 */
public final class PeriodServiceHelper {

    private static final PeriodServiceHelper INSTANCE = new PeriodServiceHelper();

    private final HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("wtp_periodsynresult");

    private PeriodServiceHelper() {
    }

    public static PeriodServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The sync result with this id (a row of the result list), with the given fields, or null.
     */
    public DynamicObject getPeriodSynTaskByTaskId(Object resultId, String queryFields) {
        return getPeriodSynTask(new QFilter("id", "=", resultId), queryFields);
    }

    /**
     * The first sync result that matches the filter, with the given fields, or null.
     */
    public DynamicObject getPeriodSynTask(QFilter filter, String queryFields) {
        DynamicObject[] results = resultHelper.query(queryFields, new QFilter[]{filter});
        return results.length == 0 ? null : results[0];
    }

    /**
     * The file versions of the task's details to run again: all of them, or those of the given file
     * boids. Empty when there is none.
     */
    public Set<Long> getReRunFileVidByTaskId(Object taskId, Set<Long> attFileBoIds) {
        QFilter filter = new QFilter("taskid", "=", taskId);
        if (attFileBoIds != null) {
            filter.and(new QFilter("attfileboid.id", "in", attFileBoIds));
        }
        DynamicObject[] details = new HRBaseServiceHelper("wtp_periodtaskdetail")
                .query("attfilevid.id", new QFilter[]{filter});
        Set<Long> vids = new LinkedHashSet<>(details.length);
        for (DynamicObject detail : details) {
            long vid = detail.getLong("attfilevid.id");
            if (vid != 0L) {
                vids.add(vid);
            }
        }
        return vids;
    }

    /**
     * The ids among the given personal attendance periods that an attendance record
     * (wtte_attrecordbase, by its "perattperiod") refers to; each once when distinct.
     */
    public List<Object> checkPerAttPeriodReferences(Object[] perAttPeriodIds, boolean distinct) {
        DynamicObject[] records = new HRBaseServiceHelper("wtte_attrecordbase").queryOriginalArray("perattperiod",
                new QFilter[]{new QFilter("perattperiod", "in", Arrays.asList(perAttPeriodIds))});
        List<Object> ids = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            Object id = record.get("perattperiod");
            if (!distinct || !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}

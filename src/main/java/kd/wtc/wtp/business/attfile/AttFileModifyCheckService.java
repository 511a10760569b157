/*
 * Validates the effective dates of attendance file versions before a save. Each version's bsed and
 * bsled are checked against each other, and then against startdate and enddate of the file's
 * current version in wtp_attfilebase. Callers take the shared instance from getInstance and read
 * any tips under key ERROR of the returned map.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 考勤档案修改（新增版本）校验服务
 */
public final class AttFileModifyCheckService {

    /** The key of the tips that stop the save. */
    public static final int ERROR = 1;

    private static final AttFileModifyCheckService INSTANCE = new AttFileModifyCheckService();

    private AttFileModifyCheckService() {
    }

    public static AttFileModifyCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * A version of a file must lie within the file's range (its current version's startdate to enddate)
     * and end on or after its start; the tips that stop the save are under key ERROR.
     */
    public Map<Integer, Set<String>> checkModifyFile(List<DynamicObject> versions) {
        Map<Integer, Set<String>> result = new HashMap<>();
        // A LinkedHashSet keeps the tips in the order found and drops repeated texts, so several
        // versions that fail the order check give one tip.
        Set<String> errors = new LinkedHashSet<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            // A version without bsed is skipped, so neither of its checks runs.
            if (bsed == null) {
                continue;
            }
            if (bsled != null && bsled.before(bsed)) {
                errors.add(ResManager.loadKDString("失效日期不能早于生效日期。", "AttFileModifyCheckService_0",
                        "wtc-wtp-business"));
            }
            // One query is made per dated version, reading only startdate and enddate of the
            // current version with the same boid; when no such file exists, the range check is
            // skipped.
            DynamicObject file = helper.queryOriginalOne("startdate,enddate", new QFilter("boid", "=", version.getLong("boid"))
                    .and(new QFilter("iscurrentversion", "=", Boolean.TRUE)));
            if (file == null) {
                continue;
            }
            Date start = file.getDate("startdate");
            Date end = file.getDate("enddate");
            // A null startdate or enddate leaves that side open, and bsled is only held against
            // enddate, so a null bsled passes.
            if ((start != null && bsed.before(start)) || (end != null && bsed.after(end))
                    || (end != null && bsled != null && bsled.after(end))) {
                errors.add(ResManager.loadKDString("生效日期需在档案的开始日期{0}至结束日期{1}之间。", "AttFileModifyCheckService_1",
                        "wtc-wtp-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(start),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(end)));
            }
        }
        // With no tips the map stays empty instead of holding an empty set.
        if (!errors.isEmpty()) {
            result.put(ERROR, errors);
        }
        return result;
    }
}

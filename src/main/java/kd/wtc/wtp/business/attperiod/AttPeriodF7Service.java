/*
 * Supplies the attendance periods offered in a selection list, querying wtp_attperiod through one
 * shared helper for id, number and name. The filters are on audit status, enabled state and using
 * org.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DataEnable;
import kd.wtc.wtbs.common.enums.DataStatus;

/**
 * 考勤周期F7：可选的考勤周期
 */
public final class AttPeriodF7Service {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attperiod");

    private AttPeriodF7Service() {
    }

    /**
     * The audited attendance periods that the org uses (every org's when useOrg is empty), only the
     * enabled ones unless showDisable.
     */
    public static DynamicObject[] getAttPeriod(String useOrg, boolean showDisable) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("status", "=", DataStatus.AUDIT.getCode()));
        // showDisable true drops only the enabled filter; the audit status filter still applies.
        if (!showDisable) {
            filters.add(new QFilter("enable", "=", DataEnable.ENABLED.getCode()));
        }
        // A null or empty useOrg adds no org filter; a non-numeric one makes Long.valueOf throw
        // NumberFormatException.
        if (useOrg != null && !useOrg.isEmpty()) {
            filters.add(new QFilter("useorg.id", "=", Long.valueOf(useOrg)));
        }
        return HELPER.query("id,number,name", filters.toArray(new QFilter[0]));
    }
}

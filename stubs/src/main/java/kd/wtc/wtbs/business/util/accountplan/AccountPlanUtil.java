// Stand-in for the attendance platform's accounting plan helpers: the preset default plans, read from the
// in-memory entity "wtp_accountplan" by their type (A attendance, C quota) and mode (B quota deduct).
package kd.wtc.wtbs.business.util.accountplan;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class AccountPlanUtil {
    /** The preset attendance accounting plan; 0 when there is none. */
    public static long queryDefaultPlanId() {
        return presetPlanId(new QFilter("accounttype", "=", "A"));
    }

    /** The preset quota plan (mode C); 0 when there is none. */
    public static long queryQuotaDefaultPlanId() {
        return presetPlanId(new QFilter("accounttype", "=", "C").and(new QFilter("accountmode", "=", "C")));
    }

    /** The preset quota deduct plan (mode B); 0 when there is none. */
    public static long queryQuotaDefaultDeductPlanId() {
        return presetPlanId(new QFilter("accounttype", "=", "C").and(new QFilter("accountmode", "=", "B")));
    }

    private static long presetPlanId(QFilter filter) {
        List<DynamicObject> plans = MemoryStore.query("wtp_accountplan",
                Arrays.asList(new QFilter("issyspreset", "=", Boolean.TRUE), filter), "id");
        return plans.isEmpty() ? 0L : plans.get(0).getLong("id");
    }
}

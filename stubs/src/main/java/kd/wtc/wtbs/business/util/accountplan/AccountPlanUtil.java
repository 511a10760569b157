// Stand-in for the attendance platform's account plan helper: the default account plan is the preset
// one (wtp_accountplan, issyspreset), enabled.
package kd.wtc.wtbs.business.util.accountplan;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AccountPlanUtil {

    private AccountPlanUtil() {
    }

    /** The id of the default account plan, or null when there is none. */
    public static Long queryDefaultPlanId() {
        List<DynamicObject> plans = MemoryStore.query("wtp_accountplan",
                Arrays.asList(new QFilter("issyspreset", "=", true), new QFilter("enable", "=", "1")), "id");
        return plans.isEmpty() ? null : plans.get(0).getLong("id");
    }
}

// Stand-in for the attendance platform's query service of personal attendance periods
// (wtp_perattperiod), over the in-memory store; rows come back flat, keyed by the selected names.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfileid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getExtendQFilter() != null) {
            filters.add(param.getExtendQFilter());
        }
        return MemoryStore.select("wtp_perattperiod", param.getProperties(), filters, "startdate", true);
    }
}

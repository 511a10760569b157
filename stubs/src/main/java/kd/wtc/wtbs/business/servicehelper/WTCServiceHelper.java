// Stand-in for the attendance platform's call of another attendance app's service. The bill services
// ("personHas...Bill") answer from the bills of that app in the in-memory store: the questions
// (PersonHasBillVo) whose person has a bill overlapping the period, by question id.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.PersonHasBillVo;

public final class WTCServiceHelper {
    /** The bill entity that each service reads. */
    private static final Map<String, String> BILLS = new HashMap<>();

    static {
        BILLS.put("IVaApplyBillService", "wtabm_vaapply");
        BILLS.put("IOverTimeApplyBillService", "wtom_overtimeapply");
        BILLS.put("IBusitripBillService", "wtam_busitripbill");
        BILLS.put("ISupSignService", "wtpm_supsignbill");
    }

    private WTCServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeWtcBizService(String appId, String serviceName, String methodName, Object[] args) {
        String entity = BILLS.get(serviceName);
        if (entity == null || !methodName.startsWith("personHas")) {
            throw new IllegalArgumentException("no service " + appId + "/" + serviceName + "." + methodName);
        }
        Map<Long, Boolean> result = new HashMap<>();
        for (PersonHasBillVo vo : (List<PersonHasBillVo>) args[0]) {
            List<DynamicObject> bills = MemoryStore.query(entity, Collections.singletonList(
                    new QFilter("attperson.id", "=", vo.getAttPersonId())
                            .and("startdate", "<=", vo.getEndDate()).and("enddate", ">=", vo.getStartDate())), null);
            if (!bills.isEmpty()) {
                result.put(vo.getId(), Boolean.TRUE);
            }
        }
        return result;
    }
}

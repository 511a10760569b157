// Stand-in for the attendance platform's micro-service call: the services that this app calls are
// answered here from the in-memory store. The bill services ("personHas...Bill") answer which questions
// (PersonHasBillVo) name a person with a bill of that app overlapping the period, by question id.
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import java.util.List;
import java.util.HashMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.PersonHasBillVo;

public class WTCServiceHelper {
    /** The bill entity that each bill service reads. */
    private static final Map<String, String> BILLS = new java.util.HashMap<>();

    static {
        BILLS.put("IVaApplyBillService", "wtabm_vaapply");
        BILLS.put("IOverTimeApplyBillService", "wtom_overtimeapply");
        BILLS.put("IBusitripBillService", "wtam_busitripbill");
        BILLS.put("ISupSignService", "wtpm_supsignbill");
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] params) {
        if ("IAttStateInfoService".equals(serviceName) && "queryAttStateInfoByFileBoId".equals(methodName)) {
            return queryAttStateInfoByFileBoId((Collection<?>) params[0]);
        }
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }

    /**
     * The state of each file (by boid) that has state info (wtp_attstateinfo): the id of its latest state
     * info, and from wtte_attstate its frozen range, locked and stored up to; a file without state info is
     * not in the answer.
     */
    private static Map<Long, Map<String, Object>> queryAttStateInfoByFileBoId(Collection<?> fileBoIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Object boId : fileBoIds) {
            List<DynamicObject> stateInfos = MemoryStore.query("wtp_attstateinfo",
                    Collections.singletonList(new QFilter("fileboid", "=", boId)), "id");
            if (stateInfos.isEmpty()) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            for (DynamicObject row : MemoryStore.query("wtte_attstate",
                    Collections.singletonList(new QFilter("attfile", "=", boId)), null)) {
                for (String key : new String[]{"frozenstartdate", "frozenenddate", "lockto", "storageto"}) {
                    info.put(key, row.get(key));
                }
            }
            info.put("id", stateInfos.get(stateInfos.size() - 1).getPkValue());
            result.put(DynamicObject.toLong(boId), info);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static Object invokeWtcBizService(String appId, String serviceName, String methodName, Object[] args) {
        String entity = BILLS.get(serviceName);
        if (entity == null || !methodName.startsWith("personHas")) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
        }
        Map<Long, Boolean> result = new java.util.HashMap<>();
        for (PersonHasBillVo vo : (java.util.List<PersonHasBillVo>) args[0]) {
            if (!MemoryStore.query(entity, Collections.singletonList(new QFilter("attperson.id", "=", vo.getAttPersonId())
                    .and("startdate", "<=", vo.getEndDate()).and("enddate", ">=", vo.getStartDate())), null).isEmpty()) {
                result.put(vo.getId(), Boolean.TRUE);
            }
        }
        return result;
    }

}

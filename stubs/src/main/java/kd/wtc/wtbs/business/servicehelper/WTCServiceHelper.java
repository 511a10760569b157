// Stand-in for the attendance platform's micro-service call: the services that this app calls are
// answered here from the in-memory store.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class WTCServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] params) {
        if ("IAttStateInfoService".equals(serviceName) && "queryAttStateInfoByFileBoId".equals(methodName)) {
            return queryAttStateInfoByFileBoId((Collection<?>) params[0]);
        }
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }

    /**
     * The archive state of each file (by boid) from wtte_attstate: frozen range, locked and stored up to;
     * a file without a state row has an empty one.
     */
    private static Map<Long, Map<String, Object>> queryAttStateInfoByFileBoId(Collection<?> fileBoIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Object boId : fileBoIds) {
            Map<String, Object> info = new LinkedHashMap<>();
            for (DynamicObject row : MemoryStore.query("wtte_attstate",
                    Collections.singletonList(new QFilter("attfile", "=", boId)), null)) {
                for (String key : new String[]{"frozenstartdate", "frozenenddate", "lockto", "storageto"}) {
                    info.put(key, row.get(key));
                }
            }
            result.put(DynamicObject.toLong(boId), info);
        }
        return result;
    }
}

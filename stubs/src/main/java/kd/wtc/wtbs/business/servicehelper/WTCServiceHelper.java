// Stand-in for the attendance platform's call of another app's service by name. The services that the
// callers name are served here on the in-memory store: IAttStateInfoService.queryAttStateInfoByFileBoId
// gives, per attendance file boid, the latest row of "wtp_attstateinfo" (by bsed) that refers to it
// through "attfile".
package kd.wtc.wtbs.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class WTCServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] params) {
        if ("IAttStateInfoService".equals(serviceName) && "queryAttStateInfoByFileBoId".equals(methodName)) {
            return queryAttStateInfoByFileBoId((List<?>) params[0]);
        }
        throw new UnsupportedOperationException(cloudId + "." + appId + "." + serviceName + "." + methodName);
    }

    private static Map<Long, Map<String, Object>> queryAttStateInfoByFileBoId(List<?> fileBoIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        List<DynamicObject> rows = MemoryStore.query("wtp_attstateinfo",
                Arrays.asList(new QFilter("attfile.id", "in", fileBoIds)), "bsed");
        for (DynamicObject row : rows) {
            Map<String, Object> info = new HashMap<>();
            for (DynamicProperty p : row.getDataEntityType().getProperties()) {
                info.put(p.getName(), row.get(p.getName()));
            }
            result.put(row.getLong("attfile.id"), info);
        }
        return result;
    }
}

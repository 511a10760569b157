// Stand-in for the host platform's coding rule service: each entity numbers its objects 000001, 000002, ...
// after the highest number already stored.
package kd.bos.servicehelper.coderule;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

public class CodeRuleServiceHelper {
    public static synchronized String getNumber(String entityName, DynamicObject obj, String orgId) {
        long max = 0;
        for (DynamicObject row : MemoryStore.query(entityName, Collections.emptyList(), null)) {
            String number = row.getString("number");
            if (number != null && number.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(number));
            }
        }
        return String.format("%06d", max + 1);
    }
}

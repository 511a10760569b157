// Stand-in for the host platform's coding rule service: each entity numbers its objects 000001, 000002, ...
// after the highest number already stored; each call hands out the next number, saved or not.
package kd.bos.servicehelper.coderule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

public class CodeRuleServiceHelper {
    private static final Map<String, Long> HANDED_OUT = new HashMap<>();

    public static synchronized String getNumber(String entityName, DynamicObject obj, String orgId) {
        long max = HANDED_OUT.getOrDefault(entityName, 0L);
        for (DynamicObject row : MemoryStore.query(entityName, Collections.emptyList(), null)) {
            String number = row.getString("number");
            if (number != null && number.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(number));
            }
        }
        HANDED_OUT.put(entityName, max + 1);
        return String.format("%06d", max + 1);
    }

    /** Host side: forgets the numbers handed out, for a fresh run. */
    public static synchronized void clear() {
        HANDED_OUT.clear();
    }
}

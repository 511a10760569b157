// Stand-in for the HR platform's data object helpers: a data object's properties as a map, and a copy of
// one object's properties into another.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (DynamicProperty property : obj.getDataEntityType().getProperties()) {
            map.put(property.getName(), obj.get(property.getName()));
        }
        return map;
    }

    /** Copies every property of the source into the target, but those named in ignoreKeys. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        if (source == null) {
            return;
        }
        for (DynamicProperty property : source.getDataEntityType().getProperties()) {
            if (!ignoreKeys.contains(property.getName())) {
                target.set(property.getName(), source.get(property.getName()));
            }
        }
    }
}

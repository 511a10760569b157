// Stand-in for the HR platform's data object helper: a data object's properties as a map.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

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
}

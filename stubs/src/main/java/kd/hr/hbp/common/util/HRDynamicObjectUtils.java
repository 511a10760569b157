// Stand-in for the HR platform's dynamic object helpers.
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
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

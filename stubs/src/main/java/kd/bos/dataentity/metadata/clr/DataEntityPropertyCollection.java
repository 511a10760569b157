// Stand-in for the host platform's properties of an entity type, found by name too.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    private static final long serialVersionUID = 1L;

    /** The properties that hold entries (the entries' own entries too when asked; this stand-in has none). */
    public List<ICollectionProperty> getCollectionProperties(boolean includeChildren) {
        List<ICollectionProperty> list = new java.util.ArrayList<>();
        for (DynamicProperty p : this) {
            if (p instanceof ICollectionProperty) {
                list.add((ICollectionProperty) p);
            }
        }
        return list;
    }

    /** The property of that name, or null. */
    public DynamicProperty get(String name) {
        for (DynamicProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}

// Stand-in for the host platform's property of an entry (a collection of rows) on a data object.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    public EntryProp(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}

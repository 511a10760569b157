// Stand-in for the host platform's property of a data object that holds entry rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    public DynamicCollectionProperty(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}

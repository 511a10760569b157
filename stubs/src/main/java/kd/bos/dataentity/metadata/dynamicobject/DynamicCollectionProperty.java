// Stand-in for the host platform's entry property of a data object.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    public DynamicCollectionProperty(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}

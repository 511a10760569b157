// Stand-in for the host platform's property of a data object: its name and the entity it belongs to.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final DynamicObjectType parent;

    public DynamicProperty(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for the host platform's property that holds a data object (a reference).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {
    public DynamicComplexProperty(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}

// Stand-in for the host platform's field property: a property with the default value that the form's
// metadata gives it.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private final Object defValue;

    public FieldProp(String name, DynamicObjectType parent, Object defValue) {
        super(name, parent);
        this.defValue = defValue;
    }

    public Object getDefValue() {
        return defValue;
    }
}

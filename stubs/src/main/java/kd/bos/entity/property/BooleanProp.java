// Stand-in for the host platform's check box property, with the default value its metadata gives.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {
    private final Object defValue;

    public BooleanProp(String name, Object defValue) {
        super(name, null);
        this.defValue = defValue;
    }

    public Object getDefValue() {
        return defValue;
    }
}

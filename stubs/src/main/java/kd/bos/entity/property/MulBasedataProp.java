// Stand-in for the host platform's multi-select base data property: its value is a collection of items,
// each holding the referred object ("fbasedataid") and its id ("fbasedataid_id").
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name, DynamicObjectType parent) {
        super(name, parent);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return new DynamicObjectType(getName());
    }
}

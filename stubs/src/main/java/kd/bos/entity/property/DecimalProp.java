// Stand-in for the host platform's decimal field property: its default value comes from the form's
// metadata ("defaults").
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    private final BigDecimal defValue;

    public DecimalProp(String name, DynamicObjectType parent, BigDecimal defValue) {
        super(name, parent);
        this.defValue = defValue;
    }

    public BigDecimal getDefValue() {
        return defValue;
    }
}

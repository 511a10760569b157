// Stand-in for the host platform's event before a value that a person entered is set on a field.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BeforeSetItemValueEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private final IDataEntityProperty property;
    private final int rowIndex;
    private final Object value;

    public BeforeSetItemValueEventArgs(Object source, IDataEntityProperty property, int rowIndex, Object value) {
        super(source);
        this.property = property;
        this.rowIndex = rowIndex;
        this.value = value;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getValue() {
        return value;
    }
}

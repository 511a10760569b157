// Stand-in for the host platform's property of a data object: its name and the entity it belongs to.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private final DynamicObjectType parent;
    private final int ordinal;
    private LocaleString displayName;

    public DynamicProperty(String name, DynamicObjectType parent) {
        this(name, parent, -1);
    }

    public DynamicProperty(String name, DynamicObjectType parent, int ordinal) {
        this.name = name;
        this.parent = parent;
        this.ordinal = ordinal;
        this.displayName = new LocaleString(name);
    }

    /** The property's position in its type, or -1 when it was made outside a type's list. */
    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return name;
    }
}

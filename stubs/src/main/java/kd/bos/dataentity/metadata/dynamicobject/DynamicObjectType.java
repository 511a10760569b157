// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private transient Set<String> known = Collections.emptySet();
    private transient Map<String, Object> values = Collections.emptyMap();
    private final java.util.Set<String> declared = new java.util.LinkedHashSet<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Ties the type to the live key set of the object it describes. */
    public void bind(Set<String> keys) {
        this.known = keys;
    }

    /** Ties the type to the live values of the object it describes, so a property knows its kind. */
    public void bind(Map<String, Object> values) {
        this.values = values;
        this.known = values.keySet();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPrimaryKeyName() {
        return "id";
    }

    /** Declares the fields that the metadata gives the type (e.g. an entry's), held or not. */
    public void declare(java.util.Collection<String> names) {
        declared.addAll(names);
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        java.util.Set<String> keys = new java.util.LinkedHashSet<>(declared);
        keys.addAll(known);
        for (String key : keys) {
            Object v = values.get(key);
            DynamicProperty p = v instanceof DynamicObjectCollection ? new EntryProp(key, this)
                    : v instanceof DynamicObject ? new DynamicComplexProperty(key, this) : new DynamicProperty(key, this);
            p.setOrdinal(props.size());
            props.add(p);
        }
        return props;
    }

    /** Declares a property before any row holds it; a schemaless object needs nothing more. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
    }

    public DynamicProperty getProperty(String key) {
        return known.contains(key) || declared.contains(key) ? new DynamicProperty(key, this) : null;
    }
}

// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private transient Set<String> known = Collections.emptySet();
    private transient Map<String, Object> values;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Ties the type to the live key set of the object it describes. */
    public void bind(Set<String> keys) {
        this.known = keys;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPrimaryKeyName() {
        return "id";
    }

    /** Ties the type to the live values of the object it describes (an entry is a collection property). */
    public void bind(Map<String, Object> values) {
        this.known = values.keySet();
        this.values = values;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        for (String key : known) {
            props.add(values != null && values.get(key) instanceof DynamicObjectCollection
                    ? new DynamicCollectionProperty(key, this) : new DynamicProperty(key, this));
        }
        return props;
    }

    /** Declares a property before any row holds it; a schemaless object needs nothing more. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
    }

    public DynamicProperty getProperty(String key) {
        return known.contains(key) ? new DynamicProperty(key, this) : null;
    }
}

// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private transient Map<String, Object> values = Collections.emptyMap();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Ties the type to the live values of the object it describes. */
    public void bind(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPrimaryKeyName() {
        return "id";
    }

    /** The properties known so far; one holding entry rows is a collection property. */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            props.add(e.getValue() instanceof DynamicObjectCollection
                    ? new DynamicCollectionProperty(e.getKey(), this, props.size())
                    : new DynamicProperty(e.getKey(), this, props.size()));
        }
        return props;
    }

    /** Declares a property before any row holds it; a schemaless object needs nothing more. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
    }

    public DynamicProperty getProperty(String key) {
        return getProperties().get(key);
    }
}

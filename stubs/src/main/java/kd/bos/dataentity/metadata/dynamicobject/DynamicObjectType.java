// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private transient Set<String> known = Collections.emptySet();
    private final Map<String, DynamicProperty> declared = new LinkedHashMap<>();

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

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        for (String key : known) {
            props.add(new DynamicProperty(key, this));
        }
        return props;
    }

    /** Declares a property before any row holds it; a schemaless object needs nothing more. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
    }

    /** Declares a property of a kind the form's metadata names (e.g. multi-select base data). */
    public void registerProperty(DynamicProperty property) {
        declared.put(property.getName(), property);
    }

    public DynamicProperty getProperty(String key) {
        if (declared.containsKey(key)) {
            return declared.get(key);
        }
        return known.contains(key) ? new DynamicProperty(key, this) : null;
    }
}

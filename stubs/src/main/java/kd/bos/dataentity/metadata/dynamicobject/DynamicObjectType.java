// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    /** Simple properties added to an entity's type with a default value, by entity name. */
    private static final Map<String, Map<String, Object>> DEFAULTS = new ConcurrentHashMap<>();

    private final String name;
    private transient Set<String> known = Collections.emptySet();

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

    /** The known properties; one added to this collection is added to the entity's type. */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean add(DynamicProperty property) {
                if (property instanceof DynamicSimpleProperty) {
                    registerSimpleProperty((DynamicSimpleProperty) property);
                }
                return super.add(property);
            }
        };
        for (String key : known) {
            props.add(new DynamicProperty(key, this));
        }
        return props;
    }

    /** Declares a property before any row holds it; a row that never set it reads its default. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
        if (property.getDefaultValue() != null) {
            DEFAULTS.computeIfAbsent(name, k -> new ConcurrentHashMap<>()).put(property.getName(),
                    property.getDefaultValue());
        }
    }

    /** The default of a declared property, or null. */
    public Object getDefaultValue(String key) {
        Map<String, Object> defaults = DEFAULTS.get(name);
        return defaults == null ? null : defaults.get(key);
    }

    /** Host side: a fresh run has declared nothing. */
    public static void clearDefaults() {
        DEFAULTS.clear();
    }

    public DynamicProperty getProperty(String key) {
        return known.contains(key) ? new DynamicProperty(key, this) : null;
    }
}

// Stand-in for the host platform's entity type: the entity name and the properties known so far.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    /** Simple properties added to an entity's type with a default value, by entity name. */
    private static final Map<String, Map<String, Object>> DEFAULTS = new ConcurrentHashMap<>();

    private final String name;
    private transient Set<String> known = Collections.emptySet();
    private transient Map<String, Object> values = Collections.emptyMap();
    private final Map<String, DynamicProperty> declared = new LinkedHashMap<>();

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
        for (String name : names) {
            declared.putIfAbsent(name, new DynamicProperty(name, this));
        }
    }

    /**
     * The declared and known properties (an entry as an entry property, a reference as a complex one,
     * numbered in order); one added to this collection is added to the entity's type.
     */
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
        java.util.Set<String> keys = new java.util.LinkedHashSet<>(declared.keySet());
        keys.addAll(known);
        for (String key : keys) {
            Object v = values.get(key);
            DynamicProperty kind = declared.get(key);
            DynamicProperty p = kind != null && kind.getClass() != DynamicProperty.class ? kind
                    : v instanceof DynamicObjectCollection ? new EntryProp(key, this)
                    : v instanceof DynamicObject ? new DynamicComplexProperty(key, this) : new DynamicProperty(key, this);
            p.setOrdinal(props.size());
            props.add(p);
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

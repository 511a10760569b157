// Stand-in for the host platform's data object: schemaless, a property exists once it is set.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final transient DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        type.bind(values);
    }

    /** The object's stored values, read by property. */
    public IDataStorage getDataStorage() {
        return property -> values.get(property.getName());
    }

    /** A data object of the type holding only its primary key, e.g. a reference built from an id. */
    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        setPkValue(pk);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * Reads a property; a dotted path follows embedded objects (an entry yields its first row), unless the
     * object holds it as a flat key (a row of an original query).
     */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0 || values.containsKey(key)) {
            if (!values.containsKey(key) && key.equals(type.getPrimaryKeyName())) {
                return 0L;
            }
            if (!values.containsKey(key)) {
                return type.getDefaultValue(key);
            }
            return values.get(key);
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object head = values.get(key.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }

    public void set(String key, Object value) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            values.put(key, value);
            return;
        }
        Object head = values.get(key.substring(0, dot));
        if (head instanceof DynamicObject) {
            ((DynamicObject) head).set(key.substring(dot + 1), value);
        } else {
            values.put(key, value);
        }
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The names of the properties that hold a value (those loaded or set). */
    public java.util.Set<String> getLoadedProperties() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    @Override
    public Object getPkValue() {
        return get(type.getPrimaryKeyName());
    }

    public void setPkValue(Object pk) {
        values.put(type.getPrimaryKeyName(), pk);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        return toLong(get(key));
    }

    /** A decimal never set reads as its default, 0; one set to null (cleared) reads as null. */
    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null && key.indexOf('.') < 0 && values.containsKey(key)) {
            return null;
        }
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    /** A text in several languages; a plain text set on the property is its zh_CN value. */
    public ILocaleString getLocaleString(String key) {
        Object v = get(key);
        return v instanceof ILocaleString ? (ILocaleString) v : new OrmLocaleValue(v == null ? null : v.toString());
    }

    /** Marks the start of a load into the object; the stand-in tracks no changes to pause. */
    public void beginInit() {
    }

    public void endInit() {
    }

    public boolean getBoolean(String key) {
        return toBoolean(get(key));
    }

        public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** A missing entry is created empty and kept, so rows added to it stay with this object. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), this);
        if (key.indexOf('.') < 0) {
            values.put(key, rows);
        }
        return rows;
    }

    /** A deep copy: embedded objects and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(new DynamicObjectType(type.getName()));
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy();
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection target = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                for (DynamicObject row : rows) {
                    target.add(row.copy());
                }
                v = target;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    public static long toLong(Object v) {
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}

// Part of the host stand-in: the in-memory data store, one table of data objects per entity number.
// Objects are copied in and out, so a form's data only reaches the store when it is saved.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private MemoryStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.clearDefaults();
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Stores a copy, giving the object an id first when it has none; returns the id. */
    public static synchronized Object save(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0L) {
            obj.setPkValue(DB.genGlobalLongId());
        }
        List<DynamicObject> rows = table(obj.getDataEntityType().getName());
        DynamicObject copy = obj.copy();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("id") == obj.getLong("id")) {
                rows.set(i, copy);
                return obj.getPkValue();
            }
        }
        rows.add(copy);
        return obj.getPkValue();
    }

    /** True when a stored row of the entity carries a version ("iscurrentversion"). */
    public static synchronized boolean isVersioned(String entity) {
        return table(entity).stream().anyMatch(row -> row.get("iscurrentversion") != null);
    }

    /** Copies of the rows that match every filter, in the given order ("a desc,b"). */
    public static synchronized List<DynamicObject> query(String entity, Collection<QFilter> filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            DynamicObject copy = withReferences(entity, row.copy());
            if (QFilter.testAll(filters, copy)) {
                found.add(copy);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(comparator(orderBy));
        }
        return found;
    }

    /**
     * Like query, keeping only the selected properties ("id,name,org.id"; empty or "*" keeps all).
     * A dotted name keeps its path as embedded objects, or, for original rows, becomes a flat key; the
     * field of an entry keeps the entry's rows.
     */
    public static List<DynamicObject> select(String entity, String selectProperties, Collection<QFilter> filters,
                                             String orderBy, boolean original) {
        List<DynamicObject> rows = query(entity, filters, orderBy);
        if (selectProperties == null || selectProperties.trim().isEmpty() || "*".equals(selectProperties.trim())) {
            return rows;
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject out = new DynamicObject(new DynamicObjectType(entity));
            for (String field : selectProperties.split(",")) {
                field = field.trim();
                String[] parts = field.split("\\s+");
                String path = parts[0];
                String alias = parts.length > 2 ? parts[2] : (parts.length == 2 ? parts[1] : path);
                Object entry = row.get(path.split("\\.")[0]);
                if (!original && entry instanceof DynamicObjectCollection) {
                    // a field of an entry ("entry.field") keeps the entry's rows
                    out.set(path.split("\\.")[0], entry);
                    continue;
                }
                Object value = row.get(path);
                if (original || alias.indexOf('.') < 0) {
                    out.set(alias, original && value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                    continue;
                }
                DynamicObject node = out;
                String[] steps = alias.split("\\.");
                for (int i = 0; i < steps.length - 1; i++) {
                    DynamicObject next = node.getDynamicObject(steps[i]);
                    if (next == null) {
                        next = new DynamicObject(new DynamicObjectType(steps[i]));
                        node.set(steps[i], next);
                    }
                    node = next;
                }
                node.set(steps[steps.length - 1], value);
            }
            result.add(out);
        }
        return result;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        for (DynamicObject row : table(entity)) {
            if (row.getLong("id") == DynamicObject.toLong(pk)) {
                return withReferences(entity, row.copy());
            }
        }
        return null;
    }

    /**
     * Reads a copied row as the platform loads it: each reference (a base data field that the entity's form
     * metadata names, in the header, an entry or a sub-entry, given as an object or an id) becomes the
     * store's row of the referenced entity when the store holds it, that row's own references read the same
     * way (one already being read further up, a cycle, stays as it is); an integer field is an Integer.
     */
    private static DynamicObject withReferences(String entity, DynamicObject row) {
        Set<String> reading = new HashSet<>();
        reading.add(entity + "#" + row.getPkValue());
        return withReferences(entity, row, reading);
    }

    private static DynamicObject withReferences(String entity, DynamicObject row, Set<String> reading) {
        FormMeta meta = FormMeta.of(entity);
        if (meta.isKnown()) {
            readFields(meta, row, reading);
        }
        return row;
    }

    /** The fields of a row of the entity or of one of its entries, at any depth. */
    private static void readFields(FormMeta meta, DynamicObject row, Set<String> reading) {
        for (DynamicProperty property : row.getDataEntityType().getProperties()) {
            String key = property.getName();
            Object value = row.get(key);
            String refEntity = meta.getRefEntity(key);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    if (refEntity != null) {
                        resolve(refEntity, item, "fbasedataid", reading);
                    } else {
                        readFields(meta, item, reading);
                    }
                }
            } else if (refEntity != null) {
                resolve(refEntity, row, key, reading);
            } else if (value instanceof Long && "IntegerEdit".equals(meta.getControlType(key))) {
                row.set(key, ((Long) value).intValue());
            }
        }
    }

    /** A multi-select field's rows hold the referred object under "fbasedataid". */
    private static void resolve(String refEntity, DynamicObject row, String key, Set<String> reading) {
        Object value = row.get(key);
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        if (!(id instanceof Long) || !reading.add(refEntity + "#" + id)) {
            return;
        }
        for (DynamicObject ref : table(refEntity)) {
            if (ref.getLong("id") == (Long) id) {
                row.set(key, withReferences(refEntity, ref.copy(), reading));
                break;
            }
        }
        reading.remove(refEntity + "#" + id);
    }

    /** Removes the rows that match every filter; returns how many. */
    public static synchronized int delete(String entity, Collection<QFilter> filters) {
        List<DynamicObject> rows = table(entity);
        int before = rows.size();
        rows.removeIf(row -> QFilter.testAll(filters, row));
        return before - rows.size();
    }

    static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> one = (a, b) -> compareValues(a.get(field), b.get(field));
            one = desc ? one.reversed() : one;
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    /** Nulls first; other values as a filter orders them. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return QFilter.order(a, b);
    }

    /** Seeds the store: entity number to rows; a reference is an embedded object, an entry an array. */
    public static void seed(JSONObject data) {
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                save(fromJson(entity, (JSONObject) row));
            }
        }
    }

    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> e : json.entrySet()) {
            obj.set(e.getKey(), fromJsonValue(obj, e.getKey(), e.getValue()));
        }
        return obj;
    }

    /** A text in several languages is an object of the one language, {"zh_CN": text}. */
    private static Object fromJsonValue(DynamicObject owner, String key, Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).size() == 1 && ((JSONObject) v).containsKey("zh_CN")) {
            return new OrmLocaleValue(((JSONObject) v).getString("zh_CN"));
        }
        if (v instanceof JSONObject) {
            return fromJson(key, (JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            if (!array.isEmpty() && !(array.get(0) instanceof JSONObject)) {
                return new ArrayList<>(array);
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), owner);
            for (Object row : array) {
                rows.add(fromJson(key, (JSONObject) row));
            }
            return rows;
        }
        return fromJsonScalar(v);
    }

    /** A JSON value as a property holds it: an int becomes a long, a date text a date. */
    public static Object fromJsonScalar(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String) {
            return parseDate((String) v);
        }
        return v;
    }

    /** A text of the form yyyy-MM-dd or yyyy-MM-dd HH:mm:ss is taken as a date. */
    public static Object parseDate(String text) {
        try {
            if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            }
            if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
        return text;
    }
}

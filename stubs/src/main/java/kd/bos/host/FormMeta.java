// Part of the host stand-in: a form's plain metadata, read from "metadata/<formId>.json" on the class path.
// It names the form's data entity, its plug-ins, its controls (type, and for base data the entity it
// refers to), which fields live in which entry, and the operation types of its operation keys.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FormMeta {
    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();
    private final String formId;
    private final JSONObject json;

    private FormMeta(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    public static FormMeta of(String formId) {
        return CACHE.computeIfAbsent(formId, FormMeta::read);
    }

    private static FormMeta read(String formId) {
        String path = "metadata/" + formId + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return new FormMeta(formId, null);
            }
            byte[] bytes = readAll(in);
            return new FormMeta(formId, JSON.parseObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public String getFormId() {
        return formId;
    }

    /** True when the form has metadata; a form without it accepts any field key. */
    public boolean isKnown() {
        return json != null;
    }

    public String getEntity() {
        return json != null && json.containsKey("entity") ? json.getString("entity") : formId;
    }

    public String getCaption() {
        return json != null && json.containsKey("caption") ? json.getString("caption") : formId;
    }

    /** The caption of a field, or its key when the metadata gives none. */
    public String getCaption(String key) {
        Object c = control(key);
        return c instanceof JSONObject && ((JSONObject) c).containsKey("caption")
                ? ((JSONObject) c).getString("caption") : key;
    }

    /** The names listed under a key of the metadata, e.g. a list's "filterColumns" or "listColumns". */
    public List<String> getPlugins(String kind) {
        List<String> plugins = new ArrayList<>();
        JSONArray array = json == null ? null : json.getJSONArray(kind);
        if (array != null) {
            for (Object o : array) {
                plugins.add(o.toString());
            }
        }
        return plugins;
    }

    private Object control(String key) {
        JSONObject controls = json == null ? null : json.getJSONObject("controls");
        return controls == null ? null : controls.get(key);
    }

    /** The keys of the form's controls, as the metadata lists them. */
    public java.util.Set<String> getControlKeys() {
        JSONObject controls = json == null ? null : json.getJSONObject("controls");
        return controls == null ? java.util.Collections.emptySet() : controls.keySet();
    }

    /** The control's class name (simple), or null when the form has no such control. */
    public String getControlType(String key) {
        Object c = control(key);
        if (c == null) {
            return isKnown() ? null : "FieldEdit";
        }
        return c instanceof JSONObject ? ((JSONObject) c).getString("type") : c.toString();
    }

    /**
     * The kind of a field's property when it is not a plain value: "decimal"; null otherwise.
     */
    public String getPropKind(String key) {
        Object c = control(key);
        return c instanceof JSONObject ? ((JSONObject) c).getString("prop") : null;
    }

    /** The keys of the controls inside a container control (its "items"), e.g. a tab's pages. */
    public List<String> getItems(String key) {
        List<String> items = new ArrayList<>();
        Object c = control(key);
        JSONArray array = c instanceof JSONObject ? ((JSONObject) c).getJSONArray("items") : null;
        if (array != null) {
            for (Object o : array) {
                items.add(o.toString());
            }
        }
        return items;
    }

    /** The base data entity that a base data field refers to, or null. */
    public String getRefEntity(String key) {
        Object c = control(key);
        return c instanceof JSONObject ? ((JSONObject) c).getString("entity") : null;
    }

    /** An object of the metadata by its key; empty when absent. */
    public JSONObject getJson(String key) {
        JSONObject o = json == null ? null : json.getJSONObject(key);
        return o == null ? new JSONObject(true) : o;
    }

    /** A setting of the control in its metadata (e.g. a condition control's "lock"), or null. */
    public String getControlSetting(String key, String name) {
        Object c = control(key);
        return c instanceof JSONObject ? ((JSONObject) c).getString(name) : null;
    }

    /** The items of a combo field (value to name) as its control's "items" gives them, or null. */
    public java.util.Map<String, String> getComboItems(String key) {
        Object c = control(key);
        JSONObject items = c instanceof JSONObject ? ((JSONObject) c).getJSONObject("items") : null;
        if (items == null) {
            return null;
        }
        java.util.Map<String, String> result = new java.util.LinkedHashMap<>();
        items.forEach((value, name) -> result.put(value, String.valueOf(name)));
        return result;
    }

    /** The multi-select base data fields of the entry (null: of the header). */
    public List<String> getMulBasedataFields(String entry) {
        List<String> keys = new ArrayList<>();
        JSONObject controls = json == null ? null : json.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                if ("MulBasedataEdit".equals(getControlType(key)) && java.util.Objects.equals(entry, getEntryOf(key))) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /** The keys of the form's entries. */
    public java.util.Set<String> getEntries() {
        JSONObject entries = json == null ? null : json.getJSONObject("entries");
        return entries == null ? java.util.Collections.emptySet() : entries.keySet();
    }

    /** The fields of the entry, as the metadata lists them. */
    public List<String> getEntryFields(String entry) {
        JSONObject entries = json == null ? null : json.getJSONObject("entries");
        JSONArray fields = entries == null ? null : entries.getJSONArray(entry);
        return fields == null ? new ArrayList<>() : fields.toJavaList(String.class);
    }

    /** The entry that holds the field, or null for a header field. */
    public String getEntryOf(String key) {
        JSONObject entries = json == null ? null : json.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                if (entries.getJSONArray(entry).contains(key)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The default values of a new data object's fields. */
    public JSONObject getDefaults() {
        JSONObject defaults = json == null ? null : json.getJSONObject("defaults");
        return defaults == null ? new JSONObject() : defaults;
    }

    /**
     * The operation type of a key: as the metadata says, else guessed from the key. An entry operation
     * is given as {"type": "newentry" or "deleteentry", "entry": entryKey}.
     */
    public String getOperationType(String key) {
        JSONObject ops = json == null ? null : json.getJSONObject("operations");
        if (ops != null && ops.get(key) instanceof JSONObject) {
            return ops.getJSONObject(key).getString("type");
        }
        if (ops != null && ops.containsKey(key)) {
            return ops.getString(key);
        }
        for (String type : new String[]{"saveandnew", "save", "submit", "audit", "delete", "new", "close", "refresh", "copy"}) {
            if (key.equals(type)) {
                return type;
            }
        }
        return "donothing";
    }

    /** The entry that an entry operation works on, or null. */
    public String getOperationEntry(String key) {
        JSONObject ops = json == null ? null : json.getJSONObject("operations");
        return ops != null && ops.get(key) instanceof JSONObject ? ops.getJSONObject(key).getString("entry") : null;
    }
}

// Part of the host stand-in: opens forms with their plug-ins and records what a person would see, as
// lines of text, until they are drained.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Host {
    private static final List<String> LOG = new ArrayList<>();
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();

    private Host() {
    }

    /** Forgets every view, line and stored row, for a fresh run. */
    public static synchronized void reset() {
        LOG.clear();
        VIEWS.clear();
        MemoryStore.clear();
        kd.bos.mutex.DataMutex.clear();
        kd.bos.servicehelper.notification.NotificationServiceHelper.clear();
        kd.bos.db.DB.reset();
        kd.bos.servicehelper.coderule.CodeRuleServiceHelper.clear();
    }

    public static synchronized void log(String formId, String text) {
        LOG.add("[" + formId + "] " + text);
    }

    /** The lines recorded since the last call. */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(LOG);
        LOG.clear();
        return lines;
    }

    public static FormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    /** A new request: each open form gets its plug-ins anew, as the platform creates them per request. */
    public static synchronized void newRequest() {
        for (FormView view : new ArrayList<>(VIEWS.values())) {
            view.newRequest();
        }
    }

    /**
     * Opens a form (or, for a list parameter, a list) under the given parent and runs its open events.
     * The plug-ins are the given classes, or else those that the form's metadata registers. A list reads
     * the metadata of its entity's form, unless the list form has its own (as a tree list has).
     */
    public static FormView open(FormShowParameter param, FormView parent, List<String> pluginClasses) {
        if (parent != null) {
            param.setParentPageId(parent.getPageId());
        }
        boolean list = param instanceof ListShowParameter;
        String metaId = list && ((ListShowParameter) param).getBillFormId() != null
                && !FormMeta.of(param.getFormId()).isKnown() ? ((ListShowParameter) param).getBillFormId()
                : param.getFormId();
        FormMeta meta = FormMeta.of(metaId);
        List<String> classes = pluginClasses != null && !pluginClasses.isEmpty() ? pluginClasses
                : meta.getPlugins(list ? "listPlugins" : "plugins");
        List<IFormPlugin> plugins = new ArrayList<>();
        for (String className : classes) {
            plugins.add(newPlugin(className));
        }
        FormView view = list ? new ListView((ListShowParameter) param, meta, plugins, parent)
                : new FormView(param, meta, plugins, parent);
        VIEWS.put(param.getPageId(), view);
        view.open();
        return view;
    }

    private static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create plug-in " + className, e);
        }
    }

    /**
     * A value as the platform sends it to another page: a data object becomes a JSON object of its
     * properties (references and entry rows too), a date its text; maps and lists are converted inside.
     */
    public static Object toJson(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            JSONObject json = new JSONObject(true);
            for (DynamicProperty p : obj.getDataEntityType().getProperties()) {
                json.put(p.getName(), toJson(obj.get(p.getName())));
            }
            return json;
        }
        if (v instanceof Map) {
            JSONObject json = new JSONObject(true);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) v) {
                array.add(toJson(o));
            }
            return array;
        }
        return v;
    }

    /**
     * A short text for a value: a data object by its id, number and name (a multi-select row by the object
     * it holds), a date by its day.
     */
    public static String text(Object v) {
        if (v instanceof DynamicObject && ((DynamicObject) v).get("fbasedataid") instanceof DynamicObject) {
            return text(((DynamicObject) v).get("fbasedataid"));
        }
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            return obj.getDataEntityType().getName() + "#" + obj.getPkValue()
                    + (obj.get("number") == null ? "" : " " + obj.get("number"))
                    + (obj.get("name") == null ? "" : " " + obj.get("name"));
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v).replace(" 00:00:00", "");
        }
        if (v instanceof Map) {
            Map<String, String> parts = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getValue() != null) {
                    parts.put(String.valueOf(e.getKey()), text(e.getValue()));
                }
            }
            return parts.toString();
        }
        if (v instanceof Collection) {
            List<String> parts = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                parts.add(text(o));
            }
            return parts.toString();
        }
        return String.valueOf(v);
    }

}

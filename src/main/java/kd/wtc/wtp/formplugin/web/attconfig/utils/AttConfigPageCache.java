/*
 * Keeps the condition sub-page state of a form in its page cache as one JSON string under
 * "attcustime". The state is a map from sub-page id to container key, plus a counter used to make
 * unique container keys. Each static mutator reads the cached object, changes it and writes the
 * whole object back. An instance returned by get is deserialized from JSON, so changes to it are
 * lost unless put is called.
 */
package kd.wtc.wtp.formplugin.web.attconfig.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;

/**
 * 考勤配表单缓存
 */
public class AttConfigPageCache {
    public static final String KEY_ATTCUSTIME = "attcustime";

    /**
     * key：子页面id，value：容器key
     */
    private Map<String, String> conditionMap;
    /**
     * Next suffix for a dynamic panel key; a null value is read as 0 by getNum.
     */
    private Integer num;

    public Map<String, String> getConditionMap() {
        // A LinkedHashMap keeps insertion order, and saveAttCusTime relies on that order when it
        // fills entry rows by index.
        if (conditionMap == null) {
            conditionMap = new LinkedHashMap<>();
        }
        return conditionMap;
    }

    public void setConditionMap(Map<String, String> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public Integer getNum() {
        if (num == null) {
            num = 0;
        }
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public static AttConfigPageCache get(IFormView view) {
        String cacheStr = view.getPageCache().get(KEY_ATTCUSTIME);
        // When nothing is cached, this returns a fresh empty instance without storing it.
        return cacheStr == null ? new AttConfigPageCache() : SerializationUtils.fromJsonString(cacheStr, AttConfigPageCache.class);
    }

    public static String getContainerKey(IFormView view, String pageId) {
        return get(view).getConditionMap().get(pageId);
    }

    /**
     * Returns the value before the increment and stores the incremented one, so the first call
     * gives 0 and the second gives 1. Nothing shown here resets the counter, not even
     * clearConditionMap.
     */
    public static int getAndAddNum(IFormView view) {
        AttConfigPageCache cache = get(view);
        int num = cache.getNum();
        cache.setNum(num + 1);
        put(view, cache);
        return num;
    }

    public static void put(IFormView view, AttConfigPageCache cache) {
        view.getPageCache().put(KEY_ATTCUSTIME, SerializationUtils.toJsonString(cache));
    }

    public static void put(IFormView view, String pageId, String containerKey) {
        AttConfigPageCache cache = get(view);
        cache.getConditionMap().put(pageId, containerKey);
        put(view, cache);
    }

    public static void removePageId(IFormView view, String pageId) {
        AttConfigPageCache cache = get(view);
        cache.getConditionMap().remove(pageId);
        put(view, cache);
    }

    public static void clearConditionMap(IFormView view) {
        AttConfigPageCache cache = get(view);
        // Setting the map to null is enough, because the next getConditionMap call creates an
        // empty map.
        cache.setConditionMap(null);
        put(view, cache);
    }
}

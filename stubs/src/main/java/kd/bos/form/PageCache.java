// Stand-in for the host platform's per-page cache, kept in memory on the view.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    public PageCache() {
    }

    /**
     * Page id ignored: values stay in this object; the platform's cache keeps them per page id.
     */
    public PageCache(String pageId) {
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void put(Map<String, String> map) {
        values.putAll(map);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public void batchRemove(List<String> keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }

    @Override
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public void putBigObject(String key, String value) {
        put(key, value);
    }

    @Override
    public String getBigObject(String key) {
        return get(key);
    }
}

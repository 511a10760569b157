// Stand-in for the host platform's page cache reached by a page id: the cache of that open page (a
// cache of its own when no such page is open).
package kd.bos.mvc.cache;

import java.util.Map;

import kd.bos.form.IPageCache;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class PageCache implements IPageCache {
    private final IPageCache cache;

    public PageCache(String pageId) {
        FormView view = pageId == null ? null : Host.getView(pageId);
        this.cache = view == null ? new kd.bos.form.PageCache() : view.getPageCache();
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public void put(Map<String, String> values) {
        cache.put(values);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public void batchRemove(java.util.List<String> keys) {
        cache.batchRemove(keys);
    }

    @Override
    public Map<String, String> getAll() {
        return cache.getAll();
    }

    @Override
    public void putBigObject(String key, String value) {
        cache.putBigObject(key, value);
    }

    @Override
    public String getBigObject(String key) {
        return cache.getBigObject(key);
    }
}

// Stand-in for the attendance platform's typed page cache: values are kept as JSON in the view's page
// cache and read back as the class asked for.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {
    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /** The JSON text held under the key, or null. */
    public String get(String key) {
        return pageCache.get(key);
    }

    /** The value held under the key as the given class, or null. */
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    /** Holds the value as JSON; null removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, JSON.toJSONString(value));
        }
    }
}

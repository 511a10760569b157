// Stand-in for the attendance platform's typed page cache: values are kept as JSON in the view's cache.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {
    private final IPageCache cache;

    public WTCPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    /** The JSON text stored under the key, or null. */
    public String get(String key) {
        return cache.get(key);
    }

    /** The value stored under the key, read back as the type, or null; maps keep their order. */
    public <T> T get(String key, Class<T> type) {
        String json = cache.get(key);
        return json == null ? null : JSON.parseObject(json, type, Feature.OrderedField);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /** Stores the value as JSON; null removes it. */
    public void put(String key, Object value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, JSON.toJSONString(value));
        }
    }
}

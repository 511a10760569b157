// Stand-in for the attendance platform's cache of a page's prompt texts, kept in the view's page cache.
package kd.wtc.wtbs.formplugin.web.prompt;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.form.IFormView;

public class PromptCache {
    private static final String KEY = "promptcache";
    private final Map<String, String> promptMap;

    private PromptCache(Map<String, String> promptMap) {
        this.promptMap = promptMap;
    }

    /** The prompts cached on the view (empty at first). */
    public static PromptCache get(IFormView view) {
        String json = view.getPageCache().get(KEY);
        return new PromptCache(json == null ? new LinkedHashMap<>()
                : JSON.parseObject(json, new TypeReference<LinkedHashMap<String, String>>() { }));
    }

    /** Caches one prompt on the view. */
    public static void put(IFormView view, String key, String value) {
        PromptCache cache = get(view);
        cache.promptMap.put(key, value);
        view.getPageCache().put(KEY, JSON.toJSONString(cache.promptMap));
    }

    public Map<String, String> getPromptMap() {
        return promptMap;
    }
}

// Stand-in for the host platform's per-page cache.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    void remove(String key);

    Map<String, String> getAll();

    void batchRemove(java.util.List<String> keys);

    void putBigObject(String key, String value);

    String getBigObject(String key);
}

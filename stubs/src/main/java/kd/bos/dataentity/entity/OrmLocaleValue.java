// Stand-in for the host platform's stored text in several languages; the user's language is zh_CN, whose
// text is the value read; other languages' texts are only held.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OrmLocaleValue implements ILocaleString, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String LANG = "zh_CN";

    private final Map<String, String> items = new LinkedHashMap<>();

    public OrmLocaleValue(String value) {
        items.put(LANG, value);
    }

    @Override
    public String getLocaleValue() {
        return items.get(LANG);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return items.get(LANG);
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return items.get("zh_TW");
    }

    @Override
    public String getLocaleValue_en() {
        return items.get("en_US");
    }

    public String getDefaultItem() {
        return items.get(LANG);
    }

    public void setItem(String lang, String value) {
        items.put(lang, value);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return items.entrySet();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}

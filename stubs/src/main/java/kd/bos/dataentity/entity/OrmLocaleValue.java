// Stand-in for the host platform's stored text in several languages; the user's language is zh_CN, and
// only that value is held.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class OrmLocaleValue implements ILocaleString, Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public OrmLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return value;
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return null;
    }

    @Override
    public String getLocaleValue_en() {
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}

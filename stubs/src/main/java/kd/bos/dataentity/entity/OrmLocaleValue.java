// Stand-in for the host platform's stored text in several languages; the user's language is zh_CN.
package kd.bos.dataentity.entity;

public class OrmLocaleValue implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public OrmLocaleValue(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

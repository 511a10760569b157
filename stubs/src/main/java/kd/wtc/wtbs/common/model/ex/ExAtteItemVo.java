// Stand-in for the attendance platform's model of an attendance item used by an exception attribute.
package kd.wtc.wtbs.common.model.ex;

import java.io.Serializable;

public class ExAtteItemVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long attItemId;
    private final long exAttributeId;

    public ExAtteItemVo(long attItemId, long exAttributeId) {
        this.attItemId = attItemId;
        this.exAttributeId = exAttributeId;
    }

    public long getAttItemId() {
        return attItemId;
    }

    public long getExAttributeId() {
        return exAttributeId;
    }

    @Override
    public String toString() {
        return attItemId + "@" + exAttributeId;
    }
}

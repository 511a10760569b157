// Stand-in for the host platform's multi-language text of an enum value, loaded when asked for.
package kd.bos.dataentity.resource;

import java.io.Serializable;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final String resId;
    private final String bundle;

    public MultiLangEnumBridge(String text, String resId, String bundle) {
        this.text = text;
        this.resId = resId;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resId, bundle);
    }
}

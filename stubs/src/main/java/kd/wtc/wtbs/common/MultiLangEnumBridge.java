// Stand-in for the attendance platform's multi-language text: the text, its resource id and bundle,
// loaded through ResManager.
package kd.wtc.wtbs.common;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String text;
    private final String resourceId;
    private final String bundle;

    public MultiLangEnumBridge(String text, String resourceId, String bundle) {
        this.text = text;
        this.resourceId = resourceId;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, bundle);
    }
}

// Stand-in for the attendance platform's common messages.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum WTCCommonMessages {
    NON_NULL("值不能为空。", "WTCCommonMessages_0"),
    BSED_EMPTY("请先填写生效日期。", "WTCCommonMessages_1");

    private final String text;
    private final String id;

    WTCCommonMessages(String text, String id) {
        this.text = text;
        this.id = id;
    }

    public String load() {
        return ResManager.loadKDString(text, id, "wtc-wtbs-common");
    }
}

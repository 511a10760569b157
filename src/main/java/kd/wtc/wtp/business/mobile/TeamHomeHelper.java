/*
 * Counts the rows of a team home board entry that are marked for default display and returns the
 * tip to show when there are too many, or an empty string.
 */
package kd.wtc.wtp.business.mobile;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 团队之家看板配置
 */
public final class TeamHomeHelper {

    /** 默认看板最多显示的个数 */
    private static final int MAX_DISPLAY = 8;

    private TeamHomeHelper() {
    }

    /**
     * 多看板、必显看板勾选判断：默认看板（entryentity）最多显示8个，排行（rankentryentity）与图表
     * （chartentryentity）各只能显示1个。返回违反时的提示，否则空串。
     */
    public static String checkDisplay(DynamicObjectCollection entryEntity, String type) {
        // The flag field is the type's prefix plus "display": "rankentryentity" reads
        // "rankdisplay", while "entryentity" reads plain "display".
        long count = entryEntity.stream().filter(row -> row.getBoolean(prefix(type) + "display")).count();
        if ("entryentity".equals(type)) {
            return count > MAX_DISPLAY ? ResManager.loadKDString("默认显示最大只能选择8个。", "TeamHomeHelper_0",
                    "wtc-wtp-formplugin") : "";
        }
        return count > 1 ? ResManager.loadKDString("只能选择1个默认显示。", "TeamHomeHelper_1",
                "wtc-wtp-formplugin") : "";
    }

    private static String prefix(String type) {
        return type.replace("entryentity", "");
    }
}

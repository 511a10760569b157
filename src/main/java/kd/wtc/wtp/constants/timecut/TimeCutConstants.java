/*
 * Maps old overtime scene numbers to the preset time cut ids that replace them, and names each old
 * scene. Both maps are built once in the static block and then wrapped as unmodifiable.
 */
package kd.wtc.wtp.constants.timecut;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 工作时间切分常量：切分配置分录的工具栏；旧加班场景（加班方案的 otscene 值）到预置工时切分方案的对应，及旧场景的名称。
 */
public final class TimeCutConstants {

    /**
     * 切分配置分录的工具栏
     */
    public static final String CLICK_ID = "advcontoolbarap";

    /** Old overtime scene to the id of the preset time cut that replaces it. */
    public static final Map<Integer, Long> OLD_AND_NEW_MAP;

    /** Old overtime scene to its name. */
    public static final Map<Integer, MultiLangEnumBridge> OLD_TC_NAME;

    static {
        // The initial capacity of 4 fits the small fixed number of entries added below.
        Map<Integer, Long> oldAndNew = new HashMap<>(4);
        // Scenes 1 to 3 map to 1010, 1020 and 1030. Scene 4 has a name below but no replacement,
        // so OLD_AND_NEW_MAP.get(4) returns null.
        oldAndNew.put(1, 1010L);
        oldAndNew.put(2, 1020L);
        oldAndNew.put(3, 1030L);
        // Wrapping the map makes any later put throw UnsupportedOperationException, so callers
        // cannot change the mapping.
        OLD_AND_NEW_MAP = Collections.unmodifiableMap(oldAndNew);
        Map<Integer, MultiLangEnumBridge> names = new HashMap<>(4);
        names.put(1, new MultiLangEnumBridge("按班次切分工作日加班", "TimeCutConstants_0", "wtc-wtp-common"));
        names.put(2, new MultiLangEnumBridge("按日期类型切分休息日加班", "TimeCutConstants_1", "wtc-wtp-common"));
        names.put(3, new MultiLangEnumBridge("按日期类型切分节假日加班", "TimeCutConstants_2", "wtc-wtp-common"));
        // Only this scene is named without a replacement time cut.
        names.put(4, new MultiLangEnumBridge("按时间段切分加班", "TimeCutConstants_3", "wtc-wtp-common"));
        OLD_TC_NAME = Collections.unmodifiableMap(names);
    }

    private TimeCutConstants() {
    }
}

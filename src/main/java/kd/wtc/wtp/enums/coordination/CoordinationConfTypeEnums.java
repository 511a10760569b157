package kd.wtc.wtp.enums.coordination;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤对接-接口规则的类型：每类一个页签（树节点），按其规则引擎场景取值。
 */
public enum CoordinationConfTypeEnums {
    EMPGROUP("empgroup", "考勤人员组", "CoordinationConfTypeEnums_0", 1001L),
    ATTORG("attorg", "考勤管理组织", "CoordinationConfTypeEnums_1", 1002L),
    ATTPLACE("attplace", "考勤地点", "CoordinationConfTypeEnums_2", 1003L);

    private final String code;
    private final String name;
    private final String resId;
    private final long sceneId;

    CoordinationConfTypeEnums(String code, String name, String resId, long sceneId) {
        this.code = code;
        this.name = name;
        this.resId = resId;
        this.sceneId = sceneId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resId, "wtc-wtp-formplugin");
    }

    /** The kind of rule the type is, as the messages name it. */
    public String getCodeType() {
        return ResManager.loadKDString("接口规则", "CoordinationConfTypeEnums_3", "wtc-wtp-formplugin");
    }

    /** The rule engine scene (brm_scene) whose parameters the type's rules use. */
    public long getSceneId() {
        return sceneId;
    }

    /** The type of the code, or null. */
    public static CoordinationConfTypeEnums getEnumByCode(String code) {
        for (CoordinationConfTypeEnums value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

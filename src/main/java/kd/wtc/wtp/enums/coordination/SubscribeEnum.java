/*
 * Lists the personnel message subscriber codes for attendance coordination. getCode returns each
 * code unchanged, and no lookup from a code back to its constant is provided.
 */
package kd.wtc.wtp.enums.coordination;

/**
 * 考勤对接订阅的人事消息（消息订阅者编码）。
 */
public enum SubscribeEnum {
    CONFIRM_ENTRY("wtp_confirmentry"),
    BECOME_FORMAL("wtp_becomeformal"),
    INNER_SHIFT("wtp_innershift"),
    OUTER_SHIFT("wtp_outershift"),
    RESIGN("wtp_resign"),
    PERSON_ATTACHE_INFO_MDF("wtp_personattacheinfomdf");

    private final String code;

    SubscribeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

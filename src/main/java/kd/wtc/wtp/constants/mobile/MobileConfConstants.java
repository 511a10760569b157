/*
 * Holds the ten lowercase bill checkbox keys in a class that cannot be instantiated, with the
 * employee-space keys first and the team-space keys after them.
 */
package kd.wtc.wtp.constants.mobile;

/**
 * 考勤移动端规则常量
 */
public final class MobileConfConstants {

    /**
     * 可选单据勾选框：员工空间 a-e，团队空间 f-j；勾选的字段以大写存入 selectedbill（",A,B,"）
     */
    public static final String[] SELECT_BILLS = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};

    private MobileConfConstants() {
    }
}

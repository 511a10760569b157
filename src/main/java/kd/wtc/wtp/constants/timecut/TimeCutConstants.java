package kd.wtc.wtp.constants.timecut;

/**
 * 工作时间切分常量
 */
public final class TimeCutConstants {

    private TimeCutConstants() {
    }

    /**
     * 切分配置分录的工具栏
     */
    public static final String CLICK_ID = "advcontoolbarap";
}

/*
 * Associates each quota type id with the ids of the attendance items that hold its generated,
 * owned, currently usable and maximum-use values, exposed as public final fields. getByQTTypeId
 * finds a constant by its type id.
 */
package kd.wtc.wtp.formplugin.web.quota;

/**
 * 假期额度考勤项目枚举
 */
public enum QTAttItemEnum {
    //年休假假期枚举
    annualLeave(1666695290893207552L, 1661677582724104192L, 1661678070370675712L, 1661678551465721856L, 0L),
    //婚假假期枚举
    marriageLeave(1666696773445454848L, 1661686958008577024L, 1661687258605944832L, 1661687494434892800L, 0L),
    //病假假期枚举
    sickLeave(1666696455382992896L, 1661683993558395904L, 1661684408962252800L, 1661684656677858304L, 0L),
    //调休假假期枚举
    RestLeave(1666694639618459648L, 1661681414514409472L, 1661681640537074688L, 1661681886197448704L, 1661691632476498944L),
    ;


    /**
     * Lookup key used by getByQTTypeId.
     */
    public final long qtTypeId;
    /**
     * 原计/原生成数
     */
    public final long genValueItemId;
    /**
     * 原成数
     */
    public final long ownValueItemId;
    /**
     * 当前可用
     */
    public final long usableValueItemId;

    /**
     * 原最大使用项目
     */
    public final long maxAttItemId;

    QTAttItemEnum(long qtTypeId, long genValueItemId, long ownValueItemId,
                  long usableValueItemId, long maxAttItemId) {
        this.qtTypeId = qtTypeId;
        this.genValueItemId = genValueItemId;
        this.ownValueItemId = ownValueItemId;
        this.usableValueItemId = usableValueItemId;
        this.maxAttItemId = maxAttItemId;
    }


    /**
     * Scans the constants in declaration order and returns the first whose qtTypeId equals the
     * argument. It returns null when none matches, so callers must check for null.
     */
    public static QTAttItemEnum getByQTTypeId(long qtTypeId) {
        for (QTAttItemEnum value : QTAttItemEnum.values()) {
            if (value.qtTypeId == qtTypeId) {
                return value;
            }
        }
        return null;
    }
}

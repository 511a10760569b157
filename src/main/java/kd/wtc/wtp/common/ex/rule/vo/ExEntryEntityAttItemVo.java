package kd.wtc.wtp.common.ex.rule.vo;

import java.math.BigDecimal;

/**
 * 转换明细中一个考勤项目的取值范围（按秒），上限为空表示不限
 */
public class ExEntryEntityAttItemVo {

    private final long attItemId;

    private final BigDecimal min;

    private final BigDecimal max;

    public ExEntryEntityAttItemVo(long attItemId, BigDecimal min, BigDecimal max) {
        this.attItemId = attItemId;
        this.min = min;
        this.max = max;
    }

    public long getAttItemId() {
        return attItemId;
    }

    /**
     * True when the two ranges [min, max) share a value; a missing maximum has no upper limit.
     */
    public boolean overlaps(ExEntryEntityAttItemVo other) {
        boolean belowOtherMax = other.max == null || min.compareTo(other.max) < 0;
        boolean otherBelowMax = max == null || other.min.compareTo(max) < 0;
        return belowOtherMax && otherBelowMax;
    }
}

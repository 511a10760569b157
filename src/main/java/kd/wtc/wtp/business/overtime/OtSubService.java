package kd.wtc.wtp.business.overtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 加班抵扣的时段校验。时段行的开始时间、结束时间为当天的秒数，-1 表示未填。
 */
public final class OtSubService {

    private static final int EMPTY = -1;

    private OtSubService() {
    }

    /** False when both times of the row are filled and the end is before the start. */
    public static boolean checkEachEntryRowStartAndEndTime(DynamicObjectCollection entry, int index) {
        DynamicObject row = entry.get(index);
        int start = row.getInt("starttime");
        int end = row.getInt("endtime");
        return start == EMPTY || end == EMPTY || end >= start;
    }

    /** False when the filled period of the row overlaps the filled period of another row. */
    public static boolean checkNotRepeat(DynamicObjectCollection entry, int index) {
        DynamicObject row = entry.get(index);
        int start = row.getInt("starttime");
        int end = row.getInt("endtime");
        if (start == EMPTY || end == EMPTY) {
            return true;
        }
        for (int i = 0; i < entry.size(); i++) {
            int otherStart = entry.get(i).getInt("starttime");
            int otherEnd = entry.get(i).getInt("endtime");
            if (i != index && otherStart != EMPTY && otherEnd != EMPTY && start < otherEnd && otherStart < end) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Checks the rows of a time combination for conflicts; each method returns true at the first
 * conflict and false when there is none, skipping rows with nothing selected.
 */
package kd.wtc.wtp.business.timecombination;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 时段组合校验
 */
public class TimeCombinationUtils {

    /**
     * 班次时段的时间标记：上班、下班、加班、休息时间
     */
    private static final String[] SHIFT_FLAGS = {"shiftstarttime", "shiftendtime", "shiftofftime", "shiftresttime"};

    /**
     * 关联班次时段是否冲突：同一班次时段选了两次，或两行的班次时段标记了同一种时间
     */
    public boolean verifyShiftPeriod(DynamicObjectCollection rows) {
        Set<Object> ids = new HashSet<>();
        Set<String> flags = new HashSet<>();
        for (DynamicObject row : rows) {
            DynamicObject shift = row.getDynamicObject("shiftinner");
            if (shift == null) {
                continue;
            }
            // Duplicates compare by primary key, so the same period in two rows conflicts before
            // its flags are checked.
            if (!ids.add(shift.getPkValue())) {
                return true;
            }
            for (String flag : SHIFT_FLAGS) {
                // Flags gather across rows: two periods both marked shiftstarttime conflict, while
                // one period carrying several flags does not.
                if (shift.getBoolean(flag) && !flags.add(flag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 目标类型时段是否冲突：同一类型选了两次
     */
    public boolean verifyTargetTypePeriod(DynamicObjectCollection rows) {
        Set<Object> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            DynamicObject type = row.getDynamicObject("typeid");
            if (type != null && !ids.add(type.getPkValue())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Sorts the schedule pages of the attendance file by the time-dimension flag of
 * AttFileScheduleEnum. SchedulePages.of builds an unmodifiable set for one flag value, holding
 * each matching page id and the same id with "_dg" appended. Because TIME_HIS_PAGE_SET and
 * PLAN_PAGE_SET are built from the two flag values, each enum page lands in exactly one of them.
 * GROUP_PAGE_SET holds only the "_dg" ids, taken from every value.
 */
package kd.wtc.wtp.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * 考勤档案常量：排班页面的分组（接口：档案编辑插件实现它以使用常量）
 */
public interface AttFileConstants {

    /**
     * 时间维度（基础）排班页面及其跨档案（_dg）页面
     */
    Set<String> TIME_HIS_PAGE_SET = SchedulePages.of(true);

    /**
     * 规则（方案）排班页面及其跨档案（_dg）页面
     */
    Set<String> PLAN_PAGE_SET = SchedulePages.of(false);

    /**
     * 跨档案（_dg）排班页面：在页面上选择档案
     */
    Set<String> GROUP_PAGE_SET = Collections.unmodifiableSet(Arrays.stream(AttFileScheduleEnum.values())
            .map(value -> value.getPageId() + SchedulePages.DG).collect(Collectors.toSet()));

    /**
     * 时间维度排班编辑时按记录重查的字段
     */
    String[] STR_ARRAY_TIMEHIS_QUERYFIELD = {"bsed", "bsled", "description"};

    /**
     * 排班页面的分组
     */
    final class SchedulePages {
        static final String DG = "_dg";

        private SchedulePages() {
        }

        static Set<String> of(boolean timeHis) {
            Set<String> pages = new HashSet<>();
            for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
                if (value.isTimeHis() == timeHis) {
                    pages.add(value.getPageId());
                    pages.add(value.getPageId() + DG);
                }
            }
            return Collections.unmodifiableSet(pages);
        }
    }
}

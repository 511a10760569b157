package kd.wtc.wtp.common.constants;

import java.util.Collections;
import java.util.Set;

import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 考勤档案常量
 */
public interface AttFileConstants {

    /** The file's schedule pages that keep a time history (effective bsed to bsled, the file's range). */
    Set<String> TIME_HIS_PAGE_SET = Collections.unmodifiableSet(Sets.newHashSet("wtp_attfileschedule"));
}

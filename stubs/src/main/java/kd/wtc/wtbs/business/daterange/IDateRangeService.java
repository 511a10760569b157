// Stand-in for the attendance platform's service on date range conditions.
package kd.wtc.wtbs.business.daterange;

import java.util.List;

public interface IDateRangeService {
    /** True when the date range of the condition shares a day with that of any of the existing ones. */
    boolean isContentDateRange(List<String> existConditions, String condition);
}

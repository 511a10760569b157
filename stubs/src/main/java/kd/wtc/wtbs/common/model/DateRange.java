// Stand-in for the attendance platform's date range.
package kd.wtc.wtbs.common.model;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {
    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateRange range(Date start, Date end) {
        return new DateRange(start, end);
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    /**
     * Rows whose [startField, endField] overlaps this range, both ends closed on both sides.
     */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(new QFilter(endField, ">=", start));
    }
}

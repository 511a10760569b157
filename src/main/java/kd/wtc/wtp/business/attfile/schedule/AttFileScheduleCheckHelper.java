/*
 * Finds the days that an attendance file's effective schedule records would leave uncovered once
 * the given records are saved. For each record, the saved records of its own entity with the same
 * file and busistatus "1" are loaded and its own range is added. A sweep over the ranges in start
 * order then reports each stretch between the coverage so far and the next start.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * 档案规则排班的期间校验
 */
public final class AttFileScheduleCheckHelper {

    private static final AttFileScheduleCheckHelper INSTANCE = new AttFileScheduleCheckHelper();

    private AttFileScheduleCheckHelper() {
    }

    public static AttFileScheduleCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 保存这些排班记录后，其档案的有效记录在哪些期间间断（相邻两段之间空出的日期），按记录的 boid 返回；
     * 没有间断的记录不在结果中。includeSaved 为 false 时，库中同一记录（同 boid）的旧值由待保存的值代替。
     */
    public Map<Long, List<Tuple<Date, Date>>> checkFileScheduleInterruptDate(List<DynamicObject> scheduleDys, boolean includeSaved) {
        Map<Long, List<Tuple<Date, Date>>> result = new HashMap<>();
        for (DynamicObject dy : scheduleDys) {
            String pageId = dy.getDataEntityType().getName();
            String start = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
            String end = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
            QFilter filter = new QFilter("attfileid", "=", dy.getLong("attfileid.id")).and("busistatus", "=", "1");
            List<Tuple<Date, Date>> ranges = new ArrayList<>();
            for (DynamicObject other : new HRBaseServiceHelper(pageId).loadDynamicObjectArray(new QFilter[]{filter})) {
                // With includeSaved false, stored rows that share this record's boid are dropped,
                // so its new range replaces them.
                if (includeSaved || other.getLong("boid") != dy.getLong("boid")) {
                    ranges.add(new Tuple<>(other.getDate(start), other.getDate(end)));
                }
            }
            ranges.add(new Tuple<>(dy.getDate(start), dy.getDate(end)));
            ranges.sort(Comparator.comparing(range -> range.item1));
            List<Tuple<Date, Date>> gaps = new ArrayList<>();
            // covered is the latest end so far, not the previous range's end, so a long range
            // still covers shorter ones inside it.
            Date covered = ranges.get(0).item2;
            for (Tuple<Date, Date> range : ranges.subList(1, ranges.size())) {
                Date dayAfter = addDays(covered, 1);
                // With coverage up to the 10th, a range starting on the 11th is adjacent and adds
                // nothing, while one starting on the 15th adds the gap 11th to 14th.
                if (range.item1.after(dayAfter)) {
                    gaps.add(new Tuple<>(dayAfter, addDays(range.item1, -1)));
                }
                covered = range.item2.after(covered) ? range.item2 : covered;
            }
            // A second record with the same boid overwrites the first one's entry.
            if (!gaps.isEmpty()) {
                result.put(dy.getLong("boid"), gaps);
            }
        }
        return result;
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}

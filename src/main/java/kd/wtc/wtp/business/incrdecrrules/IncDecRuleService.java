package kd.wtc.wtp.business.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 增减扣规则：可选的增减配置。
 */
public class IncDecRuleService {

    /**
     * The configurations (wtp_incdecconf) that a rule's day or period row may take: of the suit type,
     * in force ("datastatus" 1) and first effective on or before the rule's effective date, and not
     * already taken by a row of the entry (read from the config field).
     */
    public List<QFilter> getIncDecConfCommonFilter(Date bsed, DynamicObjectCollection entry, String configKey,
                                                   String suitType) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("suittype", "=", suitType));
        filters.add(new QFilter("datastatus", "=", "1"));
        filters.add(new QFilter("firstbsed", "<=", bsed));
        List<Object> taken = new ArrayList<>(entry.size());
        for (DynamicObject row : entry) {
            DynamicObject config = row.getDynamicObject(configKey);
            if (config != null) {
                taken.add(config.getPkValue());
            }
        }
        if (!taken.isEmpty()) {
            filters.add(new QFilter("id", "not in", taken));
        }
        return filters;
    }
}

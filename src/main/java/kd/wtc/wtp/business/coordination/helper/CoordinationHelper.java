/*
 * Looks up HR coordination strategies (hrcs_orgstrategy) for orgs and their business types, and
 * reports each strategy found as a small map of the org and the HR business unit it names.
 */
package kd.wtc.wtp.business.coordination.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 协同策略帮助类：按组织与业务类型查询HR协同策略（hrcs_orgstrategy）所指的法定组织（HR业务单元）
 */
public final class CoordinationHelper {

    private static final CoordinationHelper INSTANCE = new CoordinationHelper();

    private CoordinationHelper() {
    }

    public static CoordinationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * For each org and its business types, the strategies of the object type: one map per strategy
     * found, with the org ("orgId") and the HR business unit it names ("hrBuId").
     */
    public List<Map<String, Long>> invokeHRMPIHRCSStrategyService(Map<Long, Set<Long>> orgIdBusinessTypeMap,
                                                                 long objectType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_orgstrategy");
        List<Map<String, Long>> result = new ArrayList<>();
        // One query per org, filtered by org equal to the key, business type in that org's set,
        // and the given object type; for example, a map with two orgs means two queries.
        for (Map.Entry<Long, Set<Long>> entry : orgIdBusinessTypeMap.entrySet()) {
            DynamicObject[] strategies = helper.queryOriginalArray("org.id,hrbu.id", new QFilter[]{
                    new QFilter("org", "=", entry.getKey()), new QFilter("biztype", "in", entry.getValue()),
                    new QFilter("objecttype", "=", objectType)});
            for (DynamicObject strategy : strategies) {
                // A new map for each row, so an org with several matching strategies appears
                // several times in the list, once per strategy row, and orgs with no match add
                // nothing.
                Map<String, Long> map = new HashMap<>();
                map.put("orgId", strategy.getLong("org.id"));
                map.put("hrBuId", strategy.getLong("hrbu.id"));
                result.add(map);
            }
        }
        return result;
    }
}

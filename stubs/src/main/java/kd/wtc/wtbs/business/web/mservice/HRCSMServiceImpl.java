// Stand-in for the HR data rule service: the data rule of a base data property for a user. The one
// user has no data rule, so there is no filter (null).
package kd.wtc.wtbs.business.web.mservice;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey,
                                        String permItemId, Object customParam) {
        return null;
    }

    /** The user's data rule on the entity's permission item, or null when none narrows it. */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                               java.util.Map<String, Object> params) {
        return null;
    }
}

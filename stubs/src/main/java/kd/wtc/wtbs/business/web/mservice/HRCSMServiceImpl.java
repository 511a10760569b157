// Stand-in for the HR permission service's data rules: the one user has no data rule that narrows what
// they may see, so there is none to add.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The user's data rule on the entity's permission item, or null when none narrows it. */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                               Map<String, Object> params) {
        return null;
    }
}

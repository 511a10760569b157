// Stand-in for the attendance platform's HR authority service: the data rule of a base data property
// for a user. The one user has no data rule, so there is no filter (null).
package kd.wtc.wtbs.business.auth;

import kd.bos.orm.query.QFilter;

public class HRAuthService {
    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String formId, String propKey, String permItemId,
                                        Object customParam) {
        return null;
    }
}

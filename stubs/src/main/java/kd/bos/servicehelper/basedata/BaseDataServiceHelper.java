// Stand-in for the host platform's base data service. With one org in memory, base data that an org may
// use is the data it created, or data created by no org (shared).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg.id", "=", orgId).or(new QFilter("createorg", "is null", null));
    }
}

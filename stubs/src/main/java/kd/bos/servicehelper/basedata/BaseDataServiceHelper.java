// Stand-in for the host platform's base data helper: the base data an org may use are those it created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg.id", "=", orgId);
    }
}

// Stand-in for the attendance platform's history (versioned data) helpers: valid data is audited and enabled.
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public class WTCHisServiceHelper {
    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
    }
}

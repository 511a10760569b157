// Stand-in for the attendance platform's history model helper: the bounds of a history range.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.host.MemoryStore;

public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    /** The earliest date a history range may end on. */
    public static Date getMinEndDate() {
        return (Date) MemoryStore.parseDate("1900-01-01");
    }

    /** The end date of an open-ended history range. */
    public static Date getMaxEndDate() {
        return (Date) MemoryStore.parseDate("2999-12-31");
    }

    /** The fields of a history version that a copy of its data leaves out (its identity and version). */
    public static java.util.Set<String> getHisIgnoreKeysSet() {
        return new java.util.HashSet<>(java.util.Arrays.asList("id", "boid", "iscurrentversion", "sourcevid",
                "datastatus", "hisversion", "firstbsed", "createtime", "creator", "modifytime", "modifier"));
    }
}

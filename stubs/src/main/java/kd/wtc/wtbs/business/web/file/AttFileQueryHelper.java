// Stand-in for the attendance platform's attendance file permission helper: the files of the orgs the
// user may see; the one user may see every org in the store ("bos_org").
package kd.wtc.wtbs.business.web.file;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AttFileQueryHelper {
    private AttFileQueryHelper() {
    }

    public static QFilter getAttFileAuthQFilter() {
        List<Object> orgIds = MemoryStore.query("bos_org", Collections.emptyList(), "id").stream()
                .map(org -> org.getPkValue()).collect(Collectors.toList());
        return new QFilter("org", "in", orgIds);
    }
}

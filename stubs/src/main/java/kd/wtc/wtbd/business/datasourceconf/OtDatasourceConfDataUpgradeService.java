// Stand-in for the attendance base data's overtime data source upgrade service, on the in-memory store:
// the data sources are rows of "wtbd_otdatasourceconf" whose "upgradestatus" is "0" waiting for the
// upgrade, "1" upgraded by the system, "2" changed by a user, "3" marked as not to be upgraded. The user
// holds every permission, so no permission error arises here.
package kd.wtc.wtbd.business.datasourceconf;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbd.common.enums.datasourceconf.DataSourceUpgradeResultEnum;
import kd.wtc.wtbs.common.util.Tuples;

public class OtDatasourceConfDataUpgradeService {
    private static final String ENTITY = "wtbd_otdatasourceconf";

    private static List<DynamicObject> withStatus(String status) {
        return MemoryStore.query(ENTITY, Collections.singletonList(new QFilter("upgradestatus", "=", status)), null);
    }

    /** Whether a data source still waits for the upgrade. */
    public boolean judeNeedUpgrade() {
        return !withStatus("0").isEmpty();
    }

    /** Marks the waiting data sources as not to be upgraded; fails when none waits, saying why. */
    public Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> markUnNeedUpgrade() {
        List<DynamicObject> waiting = withStatus("0");
        if (waiting.isEmpty()) {
            return Tuples.of(Boolean.FALSE, withStatus("2").isEmpty() ? DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE
                    : DataSourceUpgradeResultEnum.USER_HAS_MODIFY);
        }
        for (DynamicObject row : waiting) {
            row.set("upgradestatus", "3");
            MemoryStore.save(row);
        }
        return Tuples.of(Boolean.TRUE, DataSourceUpgradeResultEnum.SUCCESS);
    }
}

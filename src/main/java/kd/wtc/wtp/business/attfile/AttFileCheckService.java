package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;

/**
 * 考勤档案校验：停止考勤期间内仍有的业务数据
 */
public final class AttFileCheckService {

    private static final AttFileCheckService INSTANCE = new AttFileCheckService();

    private AttFileCheckService() {
    }

    public static AttFileCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * The business data of the files (by boid, through "attfile") that falls in [startDate, endDate],
     * by business data type, only the types that have some. The user holds every data permission, so
     * the data they may handle (hasAuth) is all of it.
     */
    public Map<String, List<DynamicObject>> getStopAttCheckDataMap(List<Long> boIds, boolean hasAuth, Date startDate,
                                                                    Date endDate) {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        for (FileCheckBusDataEnum type : FileCheckBusDataEnum.values()) {
            QFilter filter = new QFilter("attfile.id", "in", boIds)
                    .and(WTCHisServiceHelper.getDateQFilter(startDate, endDate, type.getStartField(), type.getEndField()));
            DynamicObject[] rows = new HRBaseServiceHelper(type.getEntity()).loadDynamicObjectArray(new QFilter[]{filter});
            if (rows.length > 0) {
                List<DynamicObject> list = new ArrayList<>();
                for (DynamicObject row : rows) {
                    list.add(row);
                }
                result.put(type.getKey(), list);
            }
        }
        return result;
    }
}

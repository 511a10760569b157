/*
 * Reads the attendance state records (wtp_attstateinfo) of attendance files by their boids and
 * turns each record into an AttStateInfoBO holding the file boid and its storageto date.
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤状态信息服务：档案的考勤状态（wtp_attstateinfo）
 */
public final class AttStateInfoService {
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    private AttStateInfoService() {
    }

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /** The state info of the files (boids), one per stored record. */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> boIds) {
        List<AttStateInfoBO> result = new ArrayList<>();
        // One query with an "in" filter: a boid with several records yields several objects and a
        // boid with none yields nothing, so the result need not match the input list one to one.
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attstateinfo").queryOriginalArray("fileboid.id,storageto",
                new QFilter[]{new QFilter("fileboid.id", "in", boIds)});
        for (DynamicObject row : rows) {
            result.add(new AttStateInfoBO(row.getLong("fileboid.id"), row.getDate("storageto")));
        }
        return result;
    }
}

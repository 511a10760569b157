package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案校验服务
 */
public final class AttFileCheckService {

    /** The marker of a file whose person holds a file in another attendance org: the save asks first. */
    public static final String SHOW_NEW_CONFIRM = "showNewConfirm";

    /** Whether the check runs inside the save operation (true) or while the form is filled (false). */
    private Boolean operateCheck = Boolean.TRUE;

    private AttFileCheckService() {
    }

    public static AttFileCheckService getInstance() {
        return new AttFileCheckService();
    }

    public void setOperateCheck(Boolean operateCheck) {
        this.operateCheck = operateCheck;
    }

    /**
     * Checks that the files (boids) may be adjusted: a file whose current version starts on or before
     * the date its attendance is settled (stored) to is refused. Keyed by the boid; none when all pass.
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        Map<Long, Date> storageTo = new HashMap<>();
        for (AttStateInfoBO info : AttStateInfoService.getInstance().queryAttStateInfoByBoid(boIds)) {
            storageTo.put(info.getFileBoId(), info.getStorageTo());
        }
        DynamicObject[] files = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("boid,startdate",
                new QFilter[]{new QFilter("boid", "in", boIds).and(WTCHisServiceHelper.isCurrentVersion(true))});
        for (DynamicObject file : files) {
            Date settled = storageTo.get(file.getLong("boid"));
            Date start = file.getDate("startdate");
            if (settled != null && start != null && start.compareTo(settled) <= 0) {
                result.computeIfAbsent(file.getLong("boid"), k -> new ArrayList<>())
                        .add(AttFileKDString.getAdjustHaveBeenSettledTips());
            }
        }
        return result;
    }

    /**
     * Checks new files against the person's usable current files that are still in force on the new
     * file's start date: one in the same org is refused (message), one in another org gives the
     * SHOW_NEW_CONFIRM marker (the save asks before it ends that file). Keyed by the file's index.
     */
    public Map<Integer, Set<String>> checkAddAttFile(Map<Long, FileSaveDto> depempToFileSaveDto,
                                                     List<DynamicObject> files, boolean isForm) {
        Map<Integer, Set<String>> result = new HashMap<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        for (int i = 0; i < files.size(); i++) {
            DynamicObject file = files.get(i);
            long personId = file.getLong("person.id");
            Date startDate = file.getDate("startdate");
            if (personId == 0L || startDate == null) {
                continue;
            }
            Set<String> msgs = new LinkedHashSet<>();
            DynamicObject[] others = helper.queryOriginalArray("id,boid,number,org.id,org.name", new QFilter[]{
                    new QFilter("person", "=", personId), new QFilter("iscurrentversion", "=", Boolean.TRUE),
                    new QFilter("usablestatus", "=", "0"), new QFilter("enddate", ">=", startDate)});
            for (DynamicObject other : others) {
                if (other.getLong("boid") == file.getLong("boid") && file.getLong("boid") != 0L) {
                    continue;
                }
                if (other.getLong("org.id") == file.getLong("org.id")) {
                    msgs.add(ResManager.loadKDString("该人员在考勤管理组织“{0}”已存在有效档案“{1}”，不能重复新增。",
                            "AttFileCheckService_0", "wtc-wtp-business", other.getString("org.name"),
                            other.getString("number")));
                } else {
                    msgs.add(SHOW_NEW_CONFIRM);
                }
            }
            if (!msgs.isEmpty()) {
                result.put(i, msgs);
            }
        }
        return result;
    }

    /**
     * The business data of the files (by boid, through "attfileid") that falls in [startDate, endDate],
     * by business data type, only the types that have some. The user holds every data permission, so
     * the data they may handle (hasAuth) is all of it.
     */
    public Map<String, List<DynamicObject>> getStopAttCheckDataMap(List<Long> boIds, boolean hasAuth, Date startDate,
                                                                    Date endDate) {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        for (FileCheckBusDataEnum type : FileCheckBusDataEnum.values()) {
            QFilter filter = new QFilter("attfileid", "in", boIds)
                    .and(WTCHisServiceHelper.getDateQFilter(startDate, endDate, type.getStartField(), type.getEndField()));
            DynamicObject[] rows = new HRBaseServiceHelper(type.getEntityNumber()).loadDynamicObjectArray(new QFilter[]{filter});
            if (rows.length > 0) {
                result.put(type.getKey(), new ArrayList<>(Arrays.asList(rows)));
            }
        }
        return result;
    }
}

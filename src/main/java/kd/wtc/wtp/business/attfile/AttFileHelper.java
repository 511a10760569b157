package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案通用方法
 */
public final class AttFileHelper {

    private static final String ATT_FILE = "wtp_attfilebase";

    private AttFileHelper() {
    }

    /**
     * Where the filter is the list's date range on the start or end field (from >= and before <), it
     * is taken out and replaced by one that keeps the versions whose span [start, end] meets that range.
     * A rebuilt filter given in is kept; null when nothing was rebuilt.
     */
    public static QFilter resetDateQFilter(String startField, String endField, Iterator<QFilter> iterator,
                                           QFilter dateQFilter, QFilter qFilter) {
        if (dateQFilter != null) {
            return dateQFilter;
        }
        boolean dateField = startField.equals(qFilter.getProperty()) || endField.equals(qFilter.getProperty());
        List<QFilter.QFilterNest> nests = qFilter.getNests(false);
        if (!dateField || !">=".equals(qFilter.getCP()) || nests.size() != 1
                || !qFilter.getProperty().equals(nests.get(0).getFilter().getProperty())) {
            return null;
        }
        iterator.remove();
        QFilter before = nests.get(0).getFilter();
        return new QFilter(startField, before.getCP(), before.getValue()).and(endField, ">=", qFilter.getValue());
    }

    /**
     * The message that the file (by boid) is discarded, or an empty text when it is not.
     */
    public static String checkAttFileIsDiscard(Long boId) {
        if (boId == null) {
            return "";
        }
        DynamicObject file = new HRBaseServiceHelper(ATT_FILE).queryOne("name,number", new QFilter[]{
            new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", true),
            new QFilter("usablestatus", "=", "-1")});
        return file == null ? "" : AttFileKDString.attFileDiscarded(file.getString("name"), file.getString("number"));
    }

    /**
     * The schedule list's filters: a time history page lists its time slices, not the current row,
     * unless history versions are asked for.
     */
    public static List<QFilter> getScheduleListFilter(boolean isDetails, boolean isTimeHis, Object isShowHisVersion,
                                                      Object listSource, String pageId, String appId) {
        List<QFilter> filters = new ArrayList<>();
        if (isTimeHis && !Boolean.TRUE.equals(isShowHisVersion)) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(false));
        }
        return filters;
    }

    /**
     * The number of rows of each business data type; with skipEmpty, types without rows are left out.
     */
    public static Map<String, Integer> getCheckMap(Map<String, List<DynamicObject>> checkDataMap, boolean skipEmpty) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<String, List<DynamicObject>> entry : checkDataMap.entrySet()) {
            int size = entry.getValue() == null ? 0 : entry.getValue().size();
            if (size > 0 || !skipEmpty) {
                counts.put(entry.getKey(), size);
            }
        }
        return counts;
    }

    /**
     * True when the file is saved with its attendance stopped while the stored version attends (or
     * there is none yet).
     */
    public static boolean isStopAttendance(DynamicObject file) {
        if (AttStatusEnum.ATT_NORMAL.getCode().equals(file.getString("atttag.attendstatus"))) {
            return false;
        }
        DynamicObject stored = new HRBaseServiceHelper(ATT_FILE).queryOne(file.getPkValue());
        return stored == null || AttStatusEnum.ATT_NORMAL.getCode().equals(stored.getString("atttag.attendstatus"));
    }

    /**
     * Opens the list of the business data of one type in a new tab: the bills of the numbers given, or,
     * without numbers, the data of the files in [startDate, endDate]. A batch change of leave bills opens
     * the batch leave bills.
     */
    public static void jumpToCheckDataPage(String checkBusType, List<Long> boIds, Date startDate, Date endDate,
                                           List<String> billNoList, IFormView view, String operateKey) {
        FileCheckBusDataEnum type = FileCheckBusDataEnum.getEnumByCode(checkBusType);
        if (FileCheckBusDataEnum.VA == type && "changebatchbill".equals(operateKey)) {
            type = FileCheckBusDataEnum.BATCH_VA;
        }
        ListShowParameter parameter = DataBaseEditService.getListShowParameter(type.getEntity(), null,
                ShowType.MainNewTabPage);
        if (billNoList != null && !billNoList.isEmpty()) {
            parameter.getListFilterParameter().setFilter(new QFilter("billno", "in", billNoList));
        } else {
            parameter.getListFilterParameter().setFilter(new QFilter("attfile.id", "in", boIds)
                    .and(WTCHisServiceHelper.getDateQFilter(startDate, endDate, type.getStartField(), type.getEndField())));
        }
        view.showForm(parameter);
    }

    /**
     * The direct superiors (name, head sculpture) of each job relation of a department, from the
     * superior relations (hrpi_empsuprel: depemp, superior).
     */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depEmpIds) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empsuprel").loadDynamicObjectArray(new QFilter[]{
            new QFilter("depemp.id", "in", depEmpIds)});
        for (DynamicObject row : rows) {
            Map<String, Object> superior = new HashMap<>(4);
            superior.put("superior.name", row.getString("superior.name"));
            superior.put("superior.headsculpture", row.getString("superior.headsculpture"));
            result.computeIfAbsent(row.getLong("depemp.id"), k -> new ArrayList<>()).add(superior);
        }
        return result;
    }

    /**
     * The persons in charge (name, head sculpture) of the admin orgs, from haos_orgcharge (adminorg,
     * person).
     */
    public static List<Map<String, Object>> getMainChargeByOrg(List<Long> adminOrgIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        DynamicObject[] rows = new HRBaseServiceHelper("haos_orgcharge").loadDynamicObjectArray(new QFilter[]{
            new QFilter("adminorg.id", "in", adminOrgIds)});
        for (DynamicObject row : rows) {
            Map<String, Object> charge = new HashMap<>(4);
            charge.put("name", row.getString("person.name"));
            charge.put("headsculpture", row.getString("person.headsculpture"));
            result.add(charge);
        }
        return result;
    }
}

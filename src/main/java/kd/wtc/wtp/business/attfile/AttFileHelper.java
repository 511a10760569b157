package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案通用逻辑：档案废弃校验、排班查询条件、权限条件、子表导入的数据整理
 */
public final class AttFileHelper {

    /**
     * 查询权限项
     */
    private static final String QUERY_PERM_ITEM = "47150e89000000ac";

    /**
     * 已废弃档案的可用状态
     */
    private static final String DISCARD_STATUS = "-1";

    /**
     * 已审核的基础资料状态
     */
    private static final String AUDITED = "C";

    /**
     * 考勤人员可查询的人员组业务领域
     */
    private static final Set<Long> AUTH_EMP_GROUP_TYPES = Sets.newHashSet(1L, 3L);

    private static final String DG = "_dg";

    private AttFileHelper() {
    }

    /**
     * The filter of the attendance file F7 on the files' org: the orgs the user holds the permission on,
     * or none (null) when the user holds it on every org.
     */
    public static QFilter getAttFileF7OrgFilter(String appId, String entityNum) {
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNum);
        return permOrgs.hasAllOrgPerm() ? null : new QFilter("org", "in", permOrgs.getHasPermOrgs());
    }

    /**
     * 档案（boid）已废弃时返回提示，否则返回空串
     */
    public static String checkAttFileIsDiscard(Long attFileBoId) {
        DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile("usablestatus", attFileBoId);
        return file != null && DISCARD_STATUS.equals(file.getString("usablestatus")) ? AttFileKDString.getAttFileDiscard() : "";
    }

    /**
     * 档案（boid）各版本的修订记录
     */
    public static HrApiResponse<List<HisReviseRecordReturnParamBo>> obtainReviseRecordByBoId(Long boId) {
        List<Long> versionIds = new ArrayList<>();
        for (DynamicObject version : new HRBaseServiceHelper(AttFileQueryServiceImpl.ENTITY).queryOriginalArray("id",
                new QFilter[]{new QFilter("boid", "=", boId)})) {
            versionIds.add(version.getLong("id"));
        }
        return WTCHisServiceHelper.getReviseRecord(AttFileQueryServiceImpl.ENTITY, boId, versionIds);
    }

    /**
     * 页面所属档案（参数 boid，或 attfileid）已废弃时返回提示，否则返回空串
     */
    public static String checkIsDiscard(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        Object boId = params.get("boid") != null ? params.get("boid") : params.get("attfileid");
        return boId == null ? "" : checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId)));
    }

    /**
     * 页面的数据权限条件
     */
    public static QFilter[] getAuthQFilter(String pageId) {
        FileGroupEnum group = FileGroupEnum.ATT;
        QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(),
                group.getAppId(), pageId, QUERY_PERM_ITEM, new HashMap<>());
        return dataRule == null ? new QFilter[0] : new QFilter[]{dataRule};
    }

    public static Set<Long> getAuthEmpGroupType() {
        return AUTH_EMP_GROUP_TYPES;
    }

    /**
     * 排班列表的公共条件：时间维度排班现行列表取当前版本、历史版本列表取历史版本，已删除（-2）的不取；
     * 钻取（details）只取生效中和待生效的记录；规则排班钻取只取业务有效的记录
     */
    public static List<QFilter> getScheduleListFilter(boolean isDetails, boolean isTimeHis, Object isShowHisVersion,
                                                      Object listSource, String pageId, String appId) {
        List<QFilter> filters = new ArrayList<>();
        if (isTimeHis) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(!Boolean.TRUE.equals(isShowHisVersion)));
            filters.add(new QFilter("datastatus", "!=", "-2"));
            if (isDetails) {
                filters.add(new QFilter("datastatus", "in", Arrays.asList("1", "2")));
            }
        } else if (isDetails) {
            filters.add(new QFilter("busistatus", "=", "1"));
        }
        return filters;
    }

    /**
     * 按场景（listSource）取排班的公共条件
     */
    public static List<QFilter> getScheduleCommonQFilter(boolean isTimeHis, Boolean isShowHisVersion, String listSource,
                                                         String pageId, String appId) {
        return getScheduleListFilter("details".equals(listSource), isTimeHis, isShowHisVersion, listSource, pageId, appId);
    }

    /**
     * 考勤卡号不能被其他档案的现行卡号排班占用（同一人员（personindexid）的档案除外）
     */
    public static String checkCardPage(Map<String, Long> cardPersonIndexIdMap, Map<String, Long> paramCard,
                                       Map<String, Boolean> cardMustInput, boolean isAdd) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(AttFileScheduleEnum.CARD.getPageId());
        for (Map.Entry<String, Long> entry : paramCard.entrySet()) {
            QFilter filter = new QFilter("card", "=", entry.getKey())
                    .and("attfileid", "!=", entry.getValue())
                    .and(WTCHisServiceHelper.isCurrentVersion(true))
                    .and("datastatus", "in", Arrays.asList("1", "2"));
            Long personIndexId = cardPersonIndexIdMap == null ? null : cardPersonIndexIdMap.get(entry.getKey());
            for (DynamicObject used : helper.queryOriginalArray("id,attfileid.person.personindexid", new QFilter[]{filter})) {
                // the card of another file of the same person (person index) is that person's own card
                if (personIndexId == null || personIndexId == 0L
                        || used.getLong("attfileid.person.personindexid") != personIndexId) {
                    return AttFileKDString.getCardUsed(entry.getKey());
                }
            }
        }
        return "";
    }


    /**
     * 子表导入：_dg 操作还原为标准操作，排班的组织取其档案的组织
     */
    public static void resetImportOpAndScheduleOrgID(List<?> billDatas) {
        for (Object row : billDatas) {
            ImportBillData billData = (ImportBillData) row;
            String op = billData.getOperationKey();
            if (op != null && op.endsWith(DG)) {
                billData.setOperationKey(op.substring(0, op.length() - DG.length()));
            }
            Object file = billData.getData().get("attfileid");
            String number = file instanceof Map ? String.valueOf(((Map<?, ?>) file).get("number")) : null;
            DynamicObject fileDy = number == null ? null : new HRBaseServiceHelper(AttFileQueryServiceImpl.ENTITY)
                    .queryOne("org.id", new QFilter[]{new QFilter("number", "=", number),
                            WTCHisServiceHelper.isCurrentVersion(true)});
            if (fileDy != null) {
                billData.getData().put("org", fileDy.getLong("org.id"));
            }
        }
    }

    /**
     * 子表导入的 save/submit 操作去掉后缀，用标准操作
     */
    public static void resetSubmitOPs(Map<String, String> submitOPs, String suffix) {
        submitOPs.replaceAll((entity, op) -> op != null && op.endsWith(suffix)
                ? op.substring(0, op.length() - suffix.length()) : op);
    }

    /**
     * 子表导入的时间维度排班：未填结束日期的，结束日期为最大日期
     */
    public static void resetBaseScheduleDate(DynamicObject[] dys) {
        for (DynamicObject dy : dys) {
            String pageId = dy.getDataEntityType().getName();
            if (AttFileScheduleEnum.getIsTimeHisByPageId(pageId)) {
                String end = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
                if (dy.getDate(end) == null) {
                    dy.set(end, WTCHisServiceHelper.getMaxEndDate());
                }
            }
        }
    }

    /**
     * 只留已审核的基础资料
     */
    public static List<DynamicObject> filterAuditedBaseData(List<DynamicObject> datas) {
        return datas.stream().filter(dy -> AUDITED.equals(dy.getString("status"))).collect(Collectors.toList());
    }

    /**
     * 导入模板表头：_dg 实体的字段名去掉后缀，与标准实体一致
     */
    public static void resetExportFields(List<ExportHeaderWriterFormat> headerWriterFormats, String suffix) {
        for (ExportHeaderWriterFormat format : headerWriterFormats) {
            format.getFields().replaceAll(field -> field.replace(suffix, ""));
            Map<String, Map<String, Object>> properties = new LinkedHashMap<>();
            format.getProperties().forEach((field, property) -> properties.put(field.replace(suffix, ""), property));
            format.getProperties().clear();
            format.getProperties().putAll(properties);
            resetExportFields(format.getNext(), suffix);
        }
    }

    /**
     * Where the filter is the list's date range on the start or end field (from >= and before <), it
     * is taken out and replaced by one that keeps the versions whose span [start, end] meets that range,
     * joined to the rebuilt filter given in; otherwise the filter given in (null when nothing was rebuilt).
     */
    public static QFilter resetDateQFilter(String startField, String endField, Iterator<QFilter> iterator,
                                           QFilter dateQFilter, QFilter qFilter) {
        boolean dateField = startField.equals(qFilter.getProperty()) || endField.equals(qFilter.getProperty());
        List<QFilter.QFilterNest> nests = qFilter.getNests(false);
        if (!dateField || !">=".equals(qFilter.getCP()) || nests.size() != 1
                || !qFilter.getProperty().equals(nests.get(0).getFilter().getProperty())) {
            return dateQFilter;
        }
        iterator.remove();
        QFilter before = nests.get(0).getFilter();
        QFilter rebuilt = new QFilter(startField, before.getCP(), before.getValue()).and(endField, ">=", qFilter.getValue());
        return dateQFilter == null ? rebuilt : dateQFilter.and(rebuilt);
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
        ListShowParameter parameter = DataBaseEditService.getListShowParameter(type.getEntityNumber(), null,
                ShowType.MainNewTabPage);
        if (billNoList != null && !billNoList.isEmpty()) {
            parameter.getListFilterParameter().setFilter(new QFilter("billno", "in", billNoList));
        } else {
            parameter.getListFilterParameter().setFilter(new QFilter("attfileid", "in", boIds)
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

    /** After the work place (ws) changes, its time zone is brought into the file's time zone. */
    public static void setTimeZoneByWs(String fieldName, IDataModel model) {
        if (!"workplace".equals(fieldName)) {
            return;
        }
        DynamicObject workplace = (DynamicObject) model.getValue("workplace");
        model.setValue("timezone", workplace == null ? null : workplace.get("timezone"));
    }

    /** Adds the org filter of the opener's form: the orgs the user may see files of in that form. */
    public static void addOrgQFilter(List<QFilter> qFilters, FormShowParameter showParameter, IFormView view) {
        String entityNum = view != null ? view.getEntityId() : showParameter instanceof ListShowParameter
                ? ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
        QFilter orgFilter = getAttFileF7OrgFilter(showParameter.getAppId(), entityNum);
        if (orgFilter != null) {
            qFilters.add(orgFilter);
        }
    }

    /**
     * The top tips of the discard confirm page when the discard comes from coordination (1210): the
     * person and the numbers of the files that are discarded with it; "S" is the single page, "M" the
     * page with the business data.
     */
    public static String getDiscardPageTopTipsByCoordination(Long personId, String personName, String pageType,
                                                             Set<Long> discardFileSet) {
        List<String> numbers = Collections.emptyList();
        if (!discardFileSet.isEmpty()) {
            DynamicObject[] files = new HRBaseServiceHelper(AttFileQueryServiceImpl.ENTITY).queryOriginalArray("number",
                    new QFilter[]{new QFilter("boid", "in", discardFileSet), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            numbers = java.util.Arrays.stream(files).map(dy -> dy.getString("number")).sorted().collect(Collectors.toList());
        }
        String fileNumbers = String.join("、", numbers);
        return "M".equals(pageType) ? AttFileKDString.coordinationDiscardM(personName, fileNumbers)
                : AttFileKDString.coordinationDiscardS(personName, fileNumbers);
    }

    /**
     * After the admin org or the affiliate admin org changes: a file whose affiliate admin org differs
     * from its admin org is managed (ismanaged).
     */
    public static void setIsManaged(String fieldName, IDataModel model) {
        if (!"adminorg".equals(fieldName) && !"affiliateadminorg".equals(fieldName)) {
            return;
        }
        DynamicObject file = model.getDataEntity();
        long affiliateAdminOrg = file.getLong("affiliateadminorg.id");
        model.setValue("ismanaged", affiliateAdminOrg != file.getLong("adminorg.id"));
    }

    /**
     * After the discard checks of the first file: with business data that refers to the files, the page
     * of that data (wtp_discardconfirmm) opens; with tips only, the single confirm page
     * (wtp_discardconfirms); with neither, a plain confirm (wtp_discardconfirms). The page returns
     * "success" to the plug-in under "discard", the confirm answers it under "wtp_discardconfirms".
     */
    public static void genShowDiscardConfirmPageByBusinessDataNew(List<DynamicObject> dataEntities,
            Map<Long, List<String>> resultMsgMap, List<Long> boIdList, IFormPlugin plugin, IFormView view,
            long coordinationType, Map<Long, List<String>> topTipsMsgMap) {
        DynamicObject file = dataEntities.get(0);
        Long boId = boIdList.get(0);
        List<String> warnText = resultMsgMap.getOrDefault(boId, Collections.emptyList());
        List<String> topTips = topTipsMsgMap.getOrDefault(boId, Collections.emptyList());
        Map<String, Integer> checkDataMap = new LinkedHashMap<>();
        for (FileCheckBusDataEnum type : FileCheckBusDataEnum.values()) {
            int count = new HRBaseServiceHelper(type.getEntityNumber()).queryOriginalArray("id",
                    new QFilter[]{new QFilter("attfileid", "in", boIdList)}).length;
            if (count > 0) {
                checkDataMap.put(type.getKey(), count);
            }
        }
        if (checkDataMap.isEmpty() && warnText.isEmpty() && topTips.isEmpty()) {
            view.showConfirm(AttFileKDString.discardConfirm(), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("wtp_discardconfirms", plugin));
            return;
        }
        FormShowParameter page = new FormShowParameter();
        page.setFormId(checkDataMap.isEmpty() ? "wtp_discardconfirms" : "wtp_discardconfirmm");
        page.setCustomParam("coordinationType", String.valueOf(coordinationType));
        page.setCustomParam("person.id", file.getLong("person.id"));
        page.setCustomParam("person.name", file.getString("person.name"));
        page.setCustomParam("number", file.getString("number"));
        List<String> pageWarnText = new ArrayList<>(warnText);
        if (checkDataMap.isEmpty()) {
            // the single page has no top supplement: its tips to notice lead its warnings
            pageWarnText.addAll(0, topTips);
        }
        page.setCustomParam("warntext", pageWarnText);
        page.setCustomParam("toptipssupple", new ArrayList<>(topTips));
        page.setCustomParam("checkDataMap", checkDataMap);
        page.setCustomParam("discard_bo", new ArrayList<>(boIdList));
        page.setCloseCallBack(new CloseCallBack(plugin, "discard"));
        view.showForm(page);
    }

    /** Whether the file stops attendance: its attendance tag's status is "stopped". */
    public static boolean isStopAttendance(DynamicObject file) {
        return AttStatusEnum.ATT_STOP.getCode().equals(file.getString("atttag.attendstatus"));
    }

    /**
     * Adds the query of the imported file's service record: its person, employee, admin org and position
     * (a file without a person adds none).
     */
    public static void getDepQueryParamList(List<Map<String, Object>> depAndEmpList, DynamicObject file) {
        long personId = file.getLong("person.id");
        if (personId == 0L) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("person", personId);
        param.put("employee", file.getLong("employee.id"));
        param.put("adminorg", file.getLong("adminorg.id"));
        param.put("position", file.getLong("position.id"));
        depAndEmpList.add(param);
    }

    /** The file's plan and schedule fields: the listener hears their F7s. */
    public static void addFileEntrySelectListener(IFormView view, BeforeF7SelectListener listener) {
        List<String> keys = new ArrayList<>();
        for (AttFilePlanEnum value : AttFilePlanEnum.values()) {
            keys.add(value.getSign());
        }
        for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
            keys.add(value.getKey());
        }
        for (String key : keys) {
            Object control = view.getControl(key);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(listener);
            }
        }
    }

    /** A plan or schedule F7 of the file lists the audited plans of the file's org. */
    public static void setEntryF7QFilter(BeforeF7SelectEvent event, String name, IFormView view, DynamicObject file) {
        boolean isPlan = Arrays.stream(AttFilePlanEnum.values()).anyMatch(value -> value.getSign().equals(name))
                || Arrays.stream(AttFileScheduleEnum.values()).anyMatch(value -> value.getKey().equals(name));
        if (!isPlan) {
            return;
        }
        event.addCustomQFilter(new QFilter("status", "=", AUDITED));
        long orgId = file.getLong("org.id");
        if (orgId != 0L) {
            event.addCustomQFilter(new QFilter("org", "=", orgId));
        }
    }

    /** The card is required while the file saves its schedules and its attendance mode punches a card ("A"). */
    public static void setCardIsMustInput(IDataModel model, IFormView view) {
        Object card = view.getControl("card");
        if (!(card instanceof FieldEdit)) {
            return;
        }
        Object mode = model.getValue("mode");
        boolean mustInput = model.getDataEntity().getBoolean("saveschedule")
                && "A".equals(mode instanceof DynamicObject ? ((DynamicObject) mode).getString("number") : mode);
        ((FieldEdit) card).setMustInput(mustInput);
    }

    /** Whether the card number given must be checked as required (a card is given). */
    public static Boolean getCardIsMustInput(String card) {
        return card != null && !card.trim().isEmpty();
    }
}

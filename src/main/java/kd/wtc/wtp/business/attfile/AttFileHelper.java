package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案帮助类
 */
public final class AttFileHelper {

    /** The business fields of the employee groups that attendance files may use: general (1000) and attendance (1010). */
    private static final Set<Long> AUTH_EMP_GROUP_TYPES = Collections.unmodifiableSet(Sets.newHashSet(1000L, 1010L));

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

    /** The employee group business fields (bussinessfield) that attendance files may choose from. */
    public static Set<Long> getAuthEmpGroupType() {
        return AUTH_EMP_GROUP_TYPES;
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
            DynamicObject[] files = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("number",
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
}

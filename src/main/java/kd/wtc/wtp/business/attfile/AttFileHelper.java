package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;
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
     * 考勤卡号不能被其他档案的现行卡号排班占用；必录的卡号为空时提示
     */
    public static String checkCardPage(List<DynamicObject> importDys, Map<String, Long> paramCard,
                                       Map<String, Boolean> cardMustInput, boolean isAdd) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(AttFileScheduleEnum.CARD.getPageId());
        for (Map.Entry<String, Long> entry : paramCard.entrySet()) {
            QFilter filter = new QFilter("card", "=", entry.getKey())
                    .and("attfileid", "!=", entry.getValue())
                    .and(WTCHisServiceHelper.isCurrentVersion(true))
                    .and("datastatus", "in", Arrays.asList("1", "2"));
            if (helper.isExists(filter)) {
                return AttFileKDString.getCardUsed(entry.getKey());
            }
        }
        return "";
    }

    /**
     * 子表导入：_dg 操作还原为标准操作，排班的组织取其档案的组织
     */
    public static void resetImportOpAndScheduleOrgID(List<ImportBillData> billDatas) {
        for (ImportBillData billData : billDatas) {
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
    public static void resetBaseScheduleDate(List<DynamicObject> dys) {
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
}

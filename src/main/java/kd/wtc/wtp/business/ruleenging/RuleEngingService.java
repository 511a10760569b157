package kd.wtc.wtp.business.ruleenging;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;

/**
 * 规则引擎设置：规则条件与结果的校验，策略的编码与回显，方案页中规则引擎子页面的显示。
 */
public final class RuleEngingService {

    private static final RuleEngingService INSTANCE = new RuleEngingService();

    /** Shared between the pages of a session: the rule setting way of a plan page, by page id or number. */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private static final String BUNDLE = "wtc-wtp-formplugin";

    private RuleEngingService() {
    }

    public static RuleEngingService getInstance() {
        return INSTANCE;
    }

    public static Map<String, Object> getCache() {
        return CACHE;
    }

    /** The rule engine is not set up (no scene enabled): the plans set their rules without it. */
    public static boolean checkRuleEngingEnableSet() {
        return !new HRBaseServiceHelper("brm_scene").isExists(new QFilter("enable", "=", "1"));
    }

    /** Whether the plan is linked to a policy. */
    public static boolean checkRuleEngingAssociation(long planId) {
        return planId != 0L && RuleEngingHelper.queryPolicyDataByPlanId(planId) != null;
    }

    /** A new number from the policies' coding rule. */
    public static String getCodeRuleNumber() {
        return CodeRuleServiceHelper.getNumber("brm_policy", BusinessDataServiceHelper.newDynamicObject("brm_policy"), null);
    }

    /** A new rule's number, from the rules' coding rule. */
    public static String getRuleName() {
        return CodeRuleServiceHelper.getNumber("brm_ruledesign", BusinessDataServiceHelper.newDynamicObject("brm_ruledesign"), null);
    }

    /** A new policy gets a number from the coding rule, and the same as its name. */
    public static void setPolicyNumberAndName(IDataModel model) {
        String number = getCodeRuleNumber();
        model.setValue("number", number);
        model.setValue("name", number);
    }

    /** Locked data is viewed; otherwise it is edited, a new one as new until an operation saved it. */
    public static OperationStatus getFormStatus(IFormView view, boolean afterOperation) {
        if (WTCHisService.isLock(view)) {
            return OperationStatus.VIEW;
        }
        OperationStatus status = view.getFormShowParameter().getStatus();
        return OperationStatus.ADDNEW.equals(status) && !afterOperation ? OperationStatus.ADDNEW : OperationStatus.EDIT;
    }

    /**
     * Shows the rule engine page (wtp_ruleenging) of the plan in its container "ruleengingflex", with the
     * plan's rule setting way, plan (its form id) and policy; its page id is kept as "childpageid".
     */
    public static void genShowRuleEngingPage(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_ruleenging");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("ruleengingflex");
        parameter.setStatus(getFormStatus(view, false));
        parameter.setCustomParam("ruleset", String.valueOf(view.getModel().getValue("setruleway")));
        parameter.setCustomParam("planFlag", view.getEntityId());
        parameter.setCustomParam("policy", view.getModel().getDataEntity().getLong("policyid"));
        view.showForm(parameter);
        view.getPageCache().put("childpageid", parameter.getPageId());
    }

    /** Shows the stored policy of the page (custom parameter "policy"): its default result and rules. */
    public static void initViewAndEidtData(IFormView view, DefaultResult defaultResult) {
        Object policyId = view.getFormShowParameter().getCustomParam("policy");
        DynamicObject policy = policyId == null ? null
                : RuleEngingHelper.queryRuleEngingByPlanId(Long.parseLong(String.valueOf(policyId)));
        if (policy == null) {
            return;
        }
        IDataModel model = view.getModel();
        model.setValue("number", policy.getString("number"));
        model.setValue("name", policy.getString("name"));
        model.setValue("enable", policy.getString("enable"));
        model.setValue("retrundefault", policy.getBoolean("retrundefault"));
        if (policy.getBoolean("retrundefault")) {
            defaultResult.setValue(policy.getString("results"));
        }
        model.deleteEntryData("entryrulelist");
        TableValueSetter values = new TableValueSetter();
        int row = 0;
        for (DynamicObject rule : policy.getDynamicObjectCollection("entryrulelist")) {
            values.addRow();
            for (String key : new String[]{"rulenumber", "rulename", "ruleorder", "ruleenable", "filtercondition",
                    "filterresult", "ruledescript"}) {
                values.set(key, rule.get(key), row);
            }
            values.set("filterconditionpreview", RulePreviewUtil.getConditionPreviewStr(rule.getString("filtercondition")), row);
            values.set("filterresultpreview", RulePreviewUtil.getResultPreviewStr(rule.getString("filterresult")), row);
            row++;
        }
        model.beginInit();
        model.batchCreateNewEntryRow("entryrulelist", values);
        model.endInit();
    }

    /** A condition must be set, whole (parameter, operator, value) and well formed; else a tip says why. */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        if (HRStringUtils.isEmpty(conditionJson)) {
            view.showTipNotification(ResManager.loadKDString("请设置规则条件。", "RuleEngingService_0", BUNDLE));
            return false;
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        if (!info.isSuccess()) {
            view.showTipNotification(String.join("", info.getMsgList()));
            return false;
        }
        return true;
    }

    /** A rule must return at least one result, each with a parameter and a value; else a tip says why. */
    public static boolean validRuleResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson) {
        Map<String, Object> result = validDefaultResult(resultJson);
        if (!Boolean.TRUE.equals(result.get("isSuccess"))) {
            view.showTipNotification(String.valueOf(result.get("message")));
            return false;
        }
        return true;
    }

    /** The result (JSON) checked: "isSuccess", and the "message" when it fails. */
    public static Map<String, Object> validDefaultResult(String resultJson) {
        Map<String, Object> result = new HashMap<>(4);
        List<ResultInfo> results = results(resultJson);
        String message = null;
        if (results.isEmpty()) {
            message = ResManager.loadKDString("请设置规则结果。", "RuleEngingService_1", BUNDLE);
        } else {
            for (ResultInfo info : results) {
                if (HRStringUtils.isEmpty(info.getParam()) || HRStringUtils.isEmpty(info.getValue())) {
                    message = ResManager.loadKDString("规则结果设置不完整。", "RuleEngingService_2", BUNDLE);
                    break;
                }
            }
        }
        result.put("isSuccess", message == null);
        result.put("message", message);
        return result;
    }

    private static List<ResultInfo> results(String resultJson) {
        RuleResultInfo info = HRStringUtils.isEmpty(resultJson) ? null
                : SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
        return info == null || info.getResultList() == null ? new ArrayList<>() : info.getResultList();
    }

    /** The ids of the rules (of the rule form) that the results return. */
    private static List<Long> resultRuleIds(String resultJson, String ruleFormId) {
        List<Long> ids = new ArrayList<>();
        for (ResultInfo info : results(resultJson)) {
            if (info.getParam() != null && info.getParam().contains(ruleFormId) && HRStringUtils.isNotEmpty(info.getValue())) {
                for (String id : info.getValue().split(",")) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
        }
        return ids;
    }

    /**
     * A rule that the results return must be in force from the plan's effective date: the tip names the
     * first that starts later, or null when all do.
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date startDate, String ruleFormId,
                                                      String planName, String resultName) {
        if (startDate == null || ruleFormId == null) {
            return null;
        }
        List<Long> ids = resultRuleIds(resultJson, ruleFormId);
        if (ids.isEmpty()) {
            return null;
        }
        DynamicObject late = new HRBaseServiceHelper(ruleFormId).loadDynamicObject(
                new QFilter[]{new QFilter("id", "in", ids), new QFilter("firstbsed", ">", startDate)});
        return late == null ? null : ResManager.loadKDString("%1$s中的“%2$s”生效日期晚于%3$s的生效日期，请修改。",
                "RuleEngingService_3", BUNDLE, resultName, late.getString("name"), planName);
    }

    /** The plan's own check of the results: a rule they return must be enabled. The tip, or null. */
    public String customValidator(String resultJson, String planFlag, Date startDate) {
        String ruleFormId = kd.wtc.wtp.common.constants.RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        List<Long> ids = ruleFormId == null ? new ArrayList<>() : resultRuleIds(resultJson, ruleFormId);
        if (ids.isEmpty()) {
            return null;
        }
        DynamicObject disabled = new HRBaseServiceHelper(ruleFormId).loadDynamicObject(
                new QFilter[]{new QFilter("id", "in", ids), new QFilter("enable", "!=", "1")});
        return disabled == null ? null : ResManager.loadKDString("返回结果中的“%s”已禁用，请修改。",
                "RuleEngingService_4", BUNDLE, disabled.getString("name"));
    }

    /** The object of the entity that the JSON (property to value) describes. */
    public static DynamicObject parseDynamicObjectJson(String json, String entity) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        JSONObject values = JSON.parseObject(json);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            obj.set(e.getKey(), e.getValue());
        }
        return obj;
    }

    /** The object's plain values (texts, numbers, dates, multi-language texts as text) as JSON. */
    public static String convertDynamicObjectToJson(DynamicObject obj) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (DynamicProperty property : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(property.getName());
            if (value instanceof LocaleString) {
                values.put(property.getName(), value.toString());
            } else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date) {
                values.put(property.getName(), value);
            }
        }
        return JSON.toJSONString(values);
    }
}

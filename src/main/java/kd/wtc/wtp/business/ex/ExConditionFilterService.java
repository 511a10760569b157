/*
 * Reads rule engine condition JSON, deserialized to RuleConditionInfo, to decide whether it holds
 * conditions, to render it as text and to validate it on a form. emptyConditionJsonDeal is the
 * shared gate. The display and check methods call it first, so JSON that is blank or has no
 * condition yields the unlimited text or passes the check without further work. Display text is
 * built per condition by getConditionText and kept by condition name. It is then reassembled in
 * the order of the expression terms, with brackets and the localized and/or words. showCondition
 * stands apart and asks the database whether the exception configuration scene exists and is
 * enabled.
 */
package kd.wtc.wtp.business.ex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 场景条件（规则引擎条件 JSON）的判断与展示
 */
public final class ExConditionFilterService {

    /**
     * 异常配置的规则场景编码
     */
    private static final String EX_SCENE_NUMBER = "wtp_exconfig";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private ExConditionFilterService() {
    }

    /**
     * 不限条件时的展示文本
     */
    public static String getUnLimitStr() {
        return ResManager.loadKDString("不限", "ExConditionFilterService_0", "wtc-wtp-business");
    }

    /**
     * True when the condition JSON holds at least one condition; false for null, blank or a
     * condition list that is missing or empty.
     */
    public static boolean emptyConditionJsonDeal(String conditions) {
        // The empty test runs first, so trim() is reached only for a string it did not reject; a
        // whitespace-only string counts as empty.
        if (HRStringUtils.isEmpty(conditions) || conditions.trim().isEmpty()) {
            return false;
        }
        // Only the boolean leaves this method; callers that need the parsed conditions deserialize
        // the string again.
        RuleConditionInfo info = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        return info != null && info.getConditionList() != null && !info.getConditionList().isEmpty();
    }

    /**
     * 运算符不需要设置值（为空、不为空）
     */
    public static boolean isNoNeedSetValue(String operators) {
        return RuleOperatorEnum.IS_NULL.getValue().equals(operators)
                || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators);
    }

    /**
     * 条件的展示文本：按表达式的顺序，每个条件为“【参数】运算符“值””，括号及且/或照录。
     * Without conditions the unlimited text is returned. Without expression terms the conditions
     * are joined by "and" in list order.
     */
    public static String getStrOfSettingCondition(String conditions) {
        if (!emptyConditionJsonDeal(conditions)) {
            return getUnLimitStr();
        }
        RuleConditionInfo info = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        // Kept by condition name because expression terms refer to conditions by name; with a
        // duplicate name, the later condition's text wins.
        Map<String, String> texts = new HashMap<>(16);
        StringBuilder joined = new StringBuilder();
        for (ConditionInfo condition : info.getConditionList()) {
            String text = getConditionText(condition);
            texts.put(condition.getName(), text);
            // This is the fallback text: the first condition gets no separator and each later one
            // gets the localized "and" word before it, e.g. A 且 B 且 C.
            joined.append(joined.length() == 0 ? "" : " " + ExKDStringHelper.getAndStr() + " ").append(text);
        }
        List<ConditionExpressInfo> terms = info.getConditionExpressList();
        if (terms == null || terms.isEmpty()) {
            return joined.toString();
        }
        StringBuilder result = new StringBuilder();
        for (ConditionExpressInfo term : terms) {
            // Any non-blank bracket string becomes one full-width bracket, whatever it holds, so
            // "((" still yields a single （.
            if (HRStringUtils.isNotEmpty(term.getLeftBracket()) && !term.getLeftBracket().trim().isEmpty()) {
                result.append('（');
            }
            result.append(texts.get(term.getName()));
            if (HRStringUtils.isNotEmpty(term.getRightBracket()) && !term.getRightBracket().trim().isEmpty()) {
                result.append('）');
            }
            // After trimming, only exactly "and" or "or" appends a joining word; any other value
            // adds nothing. Example: terms A(and), B(or), C give "A 且 B 或 C".
            String logical = term.getLogical() == null ? "" : term.getLogical().trim();
            if ("and".equals(logical)) {
                result.append(' ').append(ExKDStringHelper.getAndStr()).append(' ');
            } else if ("or".equals(logical)) {
                result.append(' ').append(ExKDStringHelper.getPerhapsStr()).append(' ');
            }
        }
        return result.toString();
    }

    private static String getConditionText(ConditionInfo condition) {
        // The display name of the parameter is used when it is not empty; otherwise the raw param
        // is used.
        String param = HRStringUtils.isNotEmpty(condition.getDisplayParam()) ? condition.getDisplayParam()
                : condition.getParam();
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getOperators());
        // An operator code that RuleOperatorEnum does not know is shown as the raw code.
        String text = "【" + param + "】" + (operator == null ? condition.getOperators() : operator.getName());
        if (isNoNeedSetValue(condition.getOperators())) {
            return text;
        }
        // Unlike the parameter, an empty display value is still used; only a null display value
        // falls back to the raw value.
        String value = condition.getDisplayValue() != null ? condition.getDisplayValue() : condition.getValue();
        return text + "“" + value + "”";
    }

    /**
     * 条件筛选是否启用：异常配置的规则场景存在且已启用
     */
    public static boolean showCondition() {
        // The query matches on the scene number together with enable = "1", so a scene that exists
        // but is disabled gives false.
        return new HRBaseServiceHelper("brm_scene").isExists(
                new QFilter("number", "=", EX_SCENE_NUMBER).and("enable", "=", "1"));
    }

    /**
     * A condition entered in a rule condition control: empty passes; the "equal or below" operator is
     * refused with gradeMessage, a condition without parameter, operator or (where one is needed) value
     * with incompleteMessage, each as a tip on the view.
     */
    public static boolean checkConditionJson(String conditions, IFormView view, String incompleteMessage,
                                             String gradeMessage) {
        if (!emptyConditionJsonDeal(conditions)) {
            return true;
        }
        // This test runs on the raw text before parsing, so it is decided ahead of the
        // completeness check below.
        if (conditions.contains("is_or_isSub")) {
            view.showTipNotification(gradeMessage);
            return false;
        }
        RuleConditionInfo info = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        for (ConditionInfo condition : info.getConditionList()) {
            // && binds tighter than ||, so a condition is incomplete when its param or operator is
            // empty, or when its operator needs a value and the value is empty. The first
            // incomplete condition ends the loop with a single tip.
            if (HRStringUtils.isEmpty(condition.getParam()) || HRStringUtils.isEmpty(condition.getOperators())
                || !isNoNeedSetValue(condition.getOperators()) && HRStringUtils.isEmpty(condition.getValue())) {
                view.showTipNotification(incompleteMessage);
                return false;
            }
        }
        return true;
    }
}

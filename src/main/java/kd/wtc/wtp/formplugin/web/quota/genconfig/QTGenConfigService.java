/*
 * Static helpers for a quota generation configuration form and its detail popups. The header's
 * qttype.gentype picks the popup: "A" rows hold a numeric itemvalue, and "B" rows derive their
 * result from an attendance item with a percent and a cap item. Add and edit open that popup as a
 * modal with the quota unit. Their close callbacks copy the returned map into an "entryentity" row
 * through setValue. The edit callback's action id carries the row index, so editEntryIndex can
 * find the row again. The remaining methods rebuild row display text, validate condition JSON and
 * attendance-item choices, and build lookup QFilters keyed on the parent form's "bsed" date and
 * the quota unit.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.ext.hr.ruleengine.utils.TypeOperatorsUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.quota.QTKDStringHelper;
import kd.wtc.wtp.common.enums.QtTypeUnitEnum;
import kd.wtc.wtp.common.enums.QtVarDateEnum;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemEnum;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * @Description 额度生成配置类
 */
public class QTGenConfigService {

    private static final Log LOG = LogFactory.getLog(QTGenConfigService.class);

    /**
     * Maximum number of decimal places allowed for the age-like condition values;
     * checkConditionJson passes it to isDouble.
     */
    private static final int SCALE = 2;

    /**
     * Condition params whose values must be numbers in [0, 9999] with at most SCALE decimals; any
     * other param skips that numeric check.
     */
    private static final Set<String> needCheckCondition = Sets.newHashSet("companyage", "workage", "age");
    /**
     * Custom-parameter key under which addQtConfigDetail sends the quota type id to the popup and
     * fillSomeAttItem reads it back.
     */
    private static final String SELECTED_QT_TYPE = "SELECTED_QT_TYPE";

    private static final HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("brm_scene");

    private static final Long GENCONFIG_SCENE = 1639863226462150656L;

    /**
     * Runs in the detail popup. Only addQtConfigDetail passes SELECTED_QT_TYPE, so edit popups get
     * null here and keep their loaded values.
     */
    public static void fillSomeAttItem(IFormView view, IDataModel model) {
        // 根据传递的额度类型id，填充默认的考勤项目
        Object customParam = view.getFormShowParameter().getCustomParam(SELECTED_QT_TYPE);
        if (customParam != null) {
            // The parameter arrives as a Long and is parsed from its text. A quota type with no
            // matching enum entry gives null and leaves every field untouched.
            QTAttItemEnum tmp = QTAttItemEnum.getByQTTypeId(Long.parseLong(customParam.toString()));
            if (tmp != null) {
                model.setValue("resultattitem", tmp.genValueItemId);
                model.setValue("enjoyattitem", tmp.ownValueItemId);
                model.setValue("usableattitem", tmp.usableValueItemId);
                // 如果配置有封顶取值属性，这里也给默认值
                if (tmp.maxAttItemId > 0) {
                    model.setValue("maxattitem", tmp.maxAttItemId);
                }
            }
        }
    }

    /**
     * 新增按钮处理
     *
     * @param plugin
     * @param model
     * @param view
     */
    public static void addQtConfigDetail(IFormPlugin plugin, IDataModel model, IFormView view) {
        Map<String, Object> map = new HashMap<>(16);
        DynamicObject dataEntity = model.getDataEntity();
        String genType = dataEntity.getString("qttype.gentype");
        // Only gentype "A" or "B" selects a detail form; any other value leaves formId as the
        // initial string.
        String formId = "";
        if ("A".equals(genType)) {
            formId = "wtp_qtgenconfigdetail";
        } else if ("B".equals(genType)) {
            formId = "wtp_qtdygenconfigdetail";
        }
        // 将额度单位一并传到弹窗
        map.put("unit", dataEntity.getString("qttype.unit"));
        // The quota type id lets the popup prefill default attendance items through
        // fillSomeAttItem.
        map.put(SELECTED_QT_TYPE, model.getDataEntity().getLong("qttype.id"));
        // The action id "addCallBack" tells the plugin's close handler to append a row, unlike the
        // row-specific ids from getEditActionId. The popup inherits this form's operation status.
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, formId,
                new CloseCallBack(plugin, "addCallBack"), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
    }

    /**
     * 新增额度处理
     *
     * @param returnData
     * @param model
     * @param view
     */
    public static void detailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        // No returned data means there is nothing to add, so the grid is left unchanged.
        if (returnData == null) {
            return;
        }
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // The index of the row about to be appended equals the current row count, read before the
        // row is created. With 3 rows, the new row gets index 3; with no entry collection, it gets
        // 0.
        int row = 0;
        if (entryEntity != null) {
            row = entryEntity.size();
        }
        // The writes are grouped between beginInit and endInit, and updateView then refreshes the
        // grid so the client shows the new row.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", 1);

        setValue(returnData, model, row);
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * Copies the popup's returned keys into the given row. The popup's "value" key lands in the
     * row field "itemvalue". The four dynamic-only fields are written only when the header gentype
     * is "B"; for "A" those cells keep whatever they held.
     */
    private static void setValue(Map<String, Object> returnData, IDataModel model, int row) {
        model.setValue("conditionfiltershow", returnData.get("conditionfiltershow"), row);
        model.setValue("conditionfilter", returnData.get("conditionfilter"), row);
        model.setValue("resultshow", returnData.get("resultshow"), row);
        model.setValue("attitemshow", returnData.get("attitemshow"), row);
        model.setValue("itemvalue", returnData.get("value"), row);
        model.setValue("roundrule", returnData.get("roundrule"), row);
        model.setValue("resultattitem", returnData.get("resultattitem"), row);
        model.setValue("enjoyattitem", returnData.get("enjoyattitem"), row);
        model.setValue("usableattitem", returnData.get("usableattitem"), row);
        model.setValue("qualification", returnData.get("qualification"), row);
        DynamicObject dataEntity = model.getDataEntity();
        if ("B".equals(dataEntity.getString("qttype.gentype"))) {
            model.setValue("maxattitem", returnData.get("maxattitem"), row);
            model.setValue("attitem", returnData.get("attitem"), row);
            model.setValue("percent", returnData.get("percent"), row);
            model.setValue("roundpriority", returnData.get("roundpriority"), row);
        }
    }

    /**
     * 获取自动生成-结果展示字段内容
     * 值 + 单位
     *
     * @param dy
     * @return
     */
    public static String getResultStr(DynamicObject dy, String unitCode) {
        // Prefers the row field "itemvalue" and falls back to "value", so it works on objects
        // using either name. The number and the unit's display text fill the template's two slots.
        BigDecimal value = dy.getBigDecimal("itemvalue") != null ?
                dy.getBigDecimal("itemvalue") : dy.getBigDecimal("value");
        String unit = QtTypeUnitEnum.getRetDesc(unitCode);
        String baseStr = MessageFormat.format(QTKDStringHelper.getBaseResultStr(), value, unit);
        return baseStr;
    }

    /**
     * 获取自动生成-属性项展示字段内容
     *
     * @param dy
     * @return
     */
    public static String getAttItemStr(DynamicObject dy) {
        // The three item names fill the template in order: result item, enjoy item, usable item.
        String starAttItemName = dy.getString("resultattitem.name");
        String enjoyAttItemName = dy.getString("enjoyattitem.name");
        String avAttItemName = dy.getString("usableattitem.name");
        String baseStr = MessageFormat.format(QTKDStringHelper.getBaseAttItemStr(),
                starAttItemName, enjoyAttItemName, avAttItemName);
        return baseStr;
    }

    /**
     * 获取动态生成-结果展示字段内容
     *
     * @param dy
     * @return
     */
    public static String getDyResultStr(DynamicObject dy, String unitCode) {
        // The result for dynamic generation is only the source attendance item's name, because the
        // amount comes from that item rather than a fixed number. unitCode does not affect the
        // output.
        String attItemName = dy.getString("attitem.name");
        String baseStr = MessageFormat.format(QTKDStringHelper.getDyBaseResultStr(), attItemName);
        return baseStr;
    }

    /**
     * 获取动态生成-属性项展示字段内容
     *
     * @param dy
     * @return
     */
    public static String getDyAttItemStr(DynamicObject dy) {
        // Same shape as getAttItemStr, except the source item "attitem" takes the first slot and
        // the cap item "maxattitem" is added fourth.
        String starAttItemName = dy.getString("attitem.name");
        String enjoyAttItemName = dy.getString("enjoyattitem.name");
        String avAttItemName = dy.getString("usableattitem.name");
        String outAttItemName = dy.getString("maxattitem.name");
        String baseStr = MessageFormat.format(QTKDStringHelper.getDyBaseAttItemStr(),
                starAttItemName, enjoyAttItemName, avAttItemName, outAttItemName);
        return baseStr;
    }

    /**
     * Opens the popup for the grid's focused row, passing the whole row as "configdetail" plus the
     * quota unit. The opKey "see" forces VIEW status; any other key inherits the form's status.
     */
    public static void editConfigDetail(IFormPlugin plugin, IDataModel model, IFormView view, String opKey) {
        int entryCurrentRowIndex = model.getEntryCurrentRowIndex("entryentity");

        // 获取当前行的数据
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // A current row must exist, because the index from getEntryCurrentRowIndex is used
        // directly to fetch the row.
        DynamicObject dy = entryEntity.get(entryCurrentRowIndex);
        Map<String, Object> map = new HashMap<>(16);
        map.put("configdetail", dy);
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String genType = dataEntity.getString("qttype.gentype");
        // 将额度单位一并传到弹窗
        map.put("unit", dataEntity.getString("qttype.unit"));
        String formId = "";
        if ("A".equals(genType)) {
            formId = "wtp_qtgenconfigdetail";
        } else if ("B".equals(genType)) {
            formId = "wtp_qtdygenconfigdetail";
        }
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (HRStringUtils.equals(opKey, "see")) {
            status = OperationStatus.VIEW;
        }
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, formId,
                new CloseCallBack(plugin, getEditActionId(entryCurrentRowIndex)), map, status);
        view.showForm(parameter);
    }

    /**
     * For example, row 2 gives "editconfiguredetail2".
     */
    public static String getEditActionId(int entryCurrentRowIndex) {
        return "editconfiguredetail" + entryCurrentRowIndex;
    }

    /**
     * Inverse of getEditActionId: "editconfiguredetail2" gives 2, and an id without the prefix,
     * such as "addCallBack", gives -1. A prefix followed by non-digits makes parseInt throw.
     */
    public static int editEntryIndex(String actionId) {
        if (actionId.startsWith("editconfiguredetail")) {
            return Integer.parseInt(actionId.substring("editconfiguredetail".length()));
        }
        return -1;
    }

    /**
     * Unlike detailClosedCallBack, no row is created; the row from editEntryIndex is overwritten
     * in place.
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view, int row) {
        if (returnData == null) {
            return;
        }
        model.beginInit();
        setValue(returnData, model, row);
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * Recomputes the display-only columns of every row from the stored condition JSON and
     * referenced items, using the header's gentype and unit. Rows under a gentype other than "A"
     * or "B" get only the condition text.
     */
    public static void setShowValue(IDataModel model, IFormView view) {
        DynamicObject dataEntity = model.getDataEntity();
        String genType = dataEntity.getString("qttype.gentype");
        String unit = dataEntity.getString("qttype.unit");

        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
        //设置某行某个字段默认显示值
        model.beginInit();
        if (entryData != null && !entryData.isEmpty()) {
            for (int index = 0; index < entryData.size(); index++) {
                DynamicObject eachDy = entryData.get(index);
                // The stored condition JSON is turned into readable text for the condition column.
                String condition = ExConditionFilterService.getStrOfSettingCondition(eachDy.getString("conditionfilter"));
                model.setValue("conditionfiltershow", condition, index);

                if ("A".equals(genType)) {
                    String resultStr = getResultStr(eachDy, unit);
                    String attItemStr = getAttItemStr(eachDy);
                    model.setValue("resultshow", resultStr, index);
                    model.setValue("attitemshow", attItemStr, index);
                } else if ("B".equals(genType)) {
                    String resultStr = getDyResultStr(eachDy, unit);
                    String attItemStr = getDyAttItemStr(eachDy);
                    model.setValue("resultshow", resultStr, index);
                    model.setValue("attitemshow", attItemStr, index);
                }
            }
        }
        model.endInit();
        view.updateView("entryentity");
    }

    // 特殊处理条件控件：为枚举类型设置可用的比较运算符，再把数据更新到控件
    public static void dealWithCondition(IFormView view, String controlKey) {
        // Builds the four operators >, >=, < and <= as name/value maps and puts them under the
        // "enum" key of the operator map from TypeOperatorsUtil. The data is then sent to the
        // client control's updateData method under the key "comparisonOpt".
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(1);

        Map<String, List<Map<String, String>>> comparisonOperatorsMap = TypeOperatorsUtil.getComparisonOperatorsMap();
        List<Map<String, String>> needList = Lists.newArrayListWithCapacity(4);
        List<RuleOperatorEnum> operatorEnums = Lists.newArrayList(
                RuleOperatorEnum.GREATER_THAN,
                RuleOperatorEnum.GREATER_OR_EQUAL,
                RuleOperatorEnum.LESS_THAN,
                RuleOperatorEnum.LESS_OR_EQUAL);
        for (RuleOperatorEnum operatorEnum : operatorEnums) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
            map.put("name", operatorEnum.getName());
            map.put("value", operatorEnum.getValue());
            needList.add(map);
        }
        comparisonOperatorsMap.put("enum", needList);

        data.put("comparisonOpt", TypeOperatorsUtil.getComparisonOperatorsMap());

        // The client proxy runs the method on the browser-side control named by controlKey.
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(controlKey, "updateData", new Object[]{data});
    }

    /**
     * 检查公式定义json是否合理/合法
     * <p>
     * 1、最多配置10个条件
     * 2、条件设置不完整（缺少参数、运算符或值）
     * 3、司龄、工龄、年龄的值须在[0，9999]范围内且最多两位小数
     * 4、括号只能为单个左括号或右括号
     * 5、规则引擎条件校验
     * <p>
     *
     * @param conditions json数据
     * @param view
     * @return
     */
    public static boolean checkConditionJson(String conditions, IFormView view) {
        // No condition at all counts as valid.
        if (HRStringUtils.isEmpty(conditions)) {
            return true;
        }

        // This is a raw substring check on the JSON text, done before parsing, so the marker is
        // rejected wherever it appears.
        if (conditions.contains("is_or_isSub")) {
            view.showTipNotification(ExKDStringHelper.gradeError());
            return false;
        }

        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);

        // 条件个数校验
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        // Up to 10 conditions pass; an 11th is rejected.
        if (conditionList.size() > 10) {
            view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
            return false;
        }

        // 规则数据校验
        for (ConditionInfo conditionDto : conditionList) {
            String param = conditionDto.getParam();
            String value = conditionDto.getValue();
            String operators = conditionDto.getOperators();

            // Operators that need no value skip the completeness check entirely, so their param
            // and operator are not checked for emptiness either.
            boolean noNeedSetValue = ExConditionFilterService.isNoNeedSetValue(operators);
            if (!noNeedSetValue && (HRStringUtils.isEmpty(value) || HRStringUtils.isEmpty(param) || HRStringUtils.isEmpty(operators))) {
                view.showTipNotification(ExKDStringHelper.conditionDtoError());
                return false;
            }

            // For example, a workage value "12.5" passes, while "12.345" fails on decimals,
            // "10000" fails on range and "-1" fails as negative.
            if (needCheckCondition.contains(param) && !isDouble(value, SCALE)) {
                view.showTipNotification(ResManager.loadKDString("{0}的值请输入[0，9999]范围内的小数点后两位数值。", "QTGenConfigService_1", "wtc-wtp-formplugin", new Object[]{QtVarDateEnum.getRetDesc(param)}));
                return false;
            }
        }

        List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
        for (ConditionExpressInfo expressType : conditionExpressList) {
            String leftBracket = expressType.getLeftBracket();
            // After trimming, each bracket field must be empty or exactly one bracket character,
            // so "((" or "))" is rejected.
            if (HRStringUtils.isNotEmpty(leftBracket) && !"(".equals(WTCStringUtils.trim(leftBracket))) {
                view.showTipNotification(ExKDStringHelper.expressTypeError());
                return false;
            }

            String rightBracket = expressType.getRightBracket();
            if (HRStringUtils.isNotEmpty(rightBracket) && !")".equals(WTCStringUtils.trim(rightBracket))) {
                view.showTipNotification(ExKDStringHelper.expressTypeError());
                return false;
            }
        }
        // The rule engine's own validation runs last, after the local checks. Its messages are
        // joined with commas into one tip. Each check above stops at the first failure and shows a
        // single notification.
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
        if (!info.isSuccess()) {
            view.showTipNotification(String.join(",", info.getMsgList()));
            return false;
        }
        return true;
    }

    /**
     * 校验同一条额度配置中的考勤项目
     *
     * @param dynamicObject 额度配置信息
     * @param view          页面视图
     * @param genType       额度生成方式
     * @param seq           分录序号
     * @return 布尔类型结果
     */
    public static boolean checkAttitemEqual(DynamicObject dynamicObject, IFormView view, String genType, Long seq) {
        // Returns true when a conflict was found, the opposite sense of checkConditionJson. The
        // "B" mode adds the cap item to the fields compared.
        List<String> pros = new ArrayList<>();
        pros.add("enjoyattitem");
        pros.add("usableattitem");
        pros.add("resultattitem");
        if ("B".equals(genType)) {
            pros.add("maxattitem");
        }
        boolean tag = false;
        Map<Long, List<String>> map = Maps.newHashMapWithExpectedSize(pros.size());
        for (String str : pros) {
            String pro = new StringBuilder().append(str).append(".").append("id").toString();
            Long itemId = dynamicObject.getLong(pro);
            // Groups quoted field labels by item id; any id that collects two or more labels marks
            // fields sharing one attendance item.
            List<String> proList = map.get(itemId) != null ? map.get(itemId) : new ArrayList<>();
            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str) + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();
            proList.add(msg);
            map.put(itemId, proList);
        }
        // Every conflicting group gets its own error, not only the first. For example, enjoy and
        // usable both set to item 5 produce one message listing both labels joined by the caesura
        // symbol. A null seq leaves the row number out of the message.
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            if (entry.getValue().size() > 1) {
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                // 根据是否有序号生成提示
                String msg = null == seq ?
                        ResManager.loadKDString("{0}不能为同一个考勤项目。", "QTGenConfigService_2", "wtc-wtp-formplugin", new Object[]{itemMsg}) :
                        ResManager.loadKDString("分录中#{0},{1}不能为同一个考勤项目。", "QTGenConfigService_3", "wtc-wtp-formplugin", new Object[]{seq, itemMsg});
                view.showErrorNotification(msg);
                tag = true;
            }
        }
        return tag;
    }

    /**
     * 获取考勤项目展示过滤条件
     *
     * @param view
     * @return
     */
    public static QFilter getAttItemQFilter(IFormView view) {
        // The effective date is the parent form's "bsed", or today when there is no parent view.
        IFormView parentView = view.getParentView();
        QFilter qFilter;
        if (parentView != null) {
            qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(parentView.getModel().getDataEntity().getDate("bsed"));
        } else {
            qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(new Date());
        }
        // 满足额度单位过滤
        String unit = (String) view.getFormShowParameter().getCustomParam("unit");
        qFilter.and(getAttItemUnitQFilter(unit));
        qFilter.and(new QFilter("issave", "=", Boolean.TRUE));
        return qFilter;
    }

    /**
     * Offers qualifications whose firstbsed is on or before the parent's "bsed", or today when
     * there is no parent view.
     */
    public static QFilter getQualificationQFilter(IFormView view) {
        IFormView parentView = view.getParentView();
        Date date = new Date();
        if (parentView != null) {
            date = parentView.getModel().getDataEntity().getDate("bsed");
        }
        QFilter qFilter = new QFilter("firstbsed", "<=", date);
        return qFilter;
    }

    /**
     * True only when the text parses as an int; null, "1.5" and out-of-range numbers give false.
     */
    private static boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the digits after the first dot against scale, then the range [0, 9999]. For example,
     * "9999.00" passes, "9999.01" fails on range and "1.234" fails on scale. Null or non-numeric
     * text throws inside the try and gives false.
     */
    private static boolean isDouble(String value, int scale) {
        try {
            String[] args = value.split("\\.");
            if (args.length > 1) {
                String doubleStr = args[1];
                if (doubleStr.length() > scale) {
                    return false;
                }
            }
            BigDecimal bValue = new BigDecimal(value);
            if (bValue.compareTo(BigDecimal.ZERO) < 0 ||
                    bValue.compareTo(BigDecimal.valueOf(9999L)) > 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps the quota type's unit code to the attendance-item unit value used in the filter.
     */
    private static QFilter getAttItemUnitQFilter(String qtTypeUnit) {
        return new QFilter("unit", "=", QtTypeUnitEnum.getAttItemUnit(qtTypeUnit));
    }

}

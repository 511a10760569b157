/*
 * Drives the edit form for a qualification range: conditions on either attendance items or
 * variables, joined by a logic expression, plus a limit given as a fixed quantity or a percentage.
 * beforeBindData and propertyChanged keep the two condition entries and the two limit fields
 * exclusive and their required marks in step. beforeDoOperation copies the editable limit values
 * into the stored fields and validates entries and expression before any save-like operation.
 * afterDoOperation then drops the unused entry and rebuilds the readable description in resultm
 * through setResult and getStrOfSettingCondition. The page cache key IS_SYN gates saves: without
 * it the first attempt is cancelled and a data-fetch event is sent instead.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import kd.wtc.wtp.business.quota.QTKDStringHelper;
import kd.wtc.wtp.constants.mobile.quota.QTQualificationInfo;
import kd.wtc.wtp.constants.quota.QTQualificationConstants;
import kd.wtc.wtp.enums.quota.QTLimitMethodEnum;
import kd.wtc.wtp.enums.quota.QTQualityTypeEnum;

/**
 * @Description : 资质区间定义插件
 */
public class QTQualificationEdit extends HRDataBaseEdit implements QTQualificationConstants, BeforeF7SelectListener {
    private static final String CHANG_BSED = "changBsed";
    private static final HRBaseServiceHelper ATTIEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");
    private static final HRBaseServiceHelper VAR_CONTION_HELPER = new HRBaseServiceHelper("wtbd_qtvarcondition");

    /**
     * 初始化判定与结果的必录状态及限制值显示字段
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // his_action tells which history page opened the form; the three flags below compare it
        // with fixed keys.
        String hisAction = (String) customParams.get("his_action");
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        boolean isCopyHis = HRStringUtils.equals("open_copy_his_data_page", hisAction);
        boolean isUpdateHis = HRStringUtils.equals("open_insert_data_page", hisAction);
        // A missing iscopy parameter counts as false, so plain opens need no extra parameter.
        boolean isCopy = customParams.get("iscopy") != null
            ? (boolean) customParams.get("iscopy") : false;
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // 仅新增时展开基本信息
        boolean tag = !OperationStatus.ADDNEW.equals(opStatus);
        Container infoContainer = this.getView().getControl("fs_baseinfo");
        infoContainer.setCollapse(tag);
        // A new version starts with both condition entries empty; clearing inside
        // beginInit/endInit makes the deletion part of initialisation, and updateView is still
        // needed so the grids show it.
        if (isNewVersion) {
            IDataModel model = this.getModel();
            model.beginInit();
            model.deleteEntryData("condsubentryentity");
            model.deleteEntryData("varcondsubentryentity");
            model.endInit();
            this.getView().updateView("condsubentryentity");
            this.getView().updateView("varcondsubentryentity");
            // New versions default to attendance-item conditions and a fixed quantity limit, and
            // return before the limit-copy step below.
            setConditionMustInput(true);
            setReslutMustInput(true);
            return;
        }
        // The stored qualitytypem drives both checkboxes, so reopening a saved record restores the
        // mode; an empty type falls back to attendance-item fields being required.
        String vale = (String) this.getModel().getValue("qualitytypem");
        if (!HRStringUtils.isEmpty(vale)) {
            boolean vTag = QTQualityTypeEnum.ATTITEM.getCode().equals(vale);
            this.getModel().setValue("attitemcheckbox", vTag);
            this.getModel().setValue("varcheckbox", !vTag);
            setConditionMustInput(vTag);
        } else {
            setConditionMustInput(true);
        }
        // dynamicObject is used only here, to read the stored limit method.
        boolean isFixedValue = QTLimitMethodEnum.FIXED_VALE.getCode().equals(dynamicObject.getString("limitmethodm"));
        setReslutMustInput(isFixedValue);
        // 更新数据 原来值赋给非原来值字段
        if (isFixedValue && (tag || isCopyHis || isCopy || isUpdateHis)) {
            this.getModel().setValue("limitquatityv", this.getModel().getValue("limitquatitym"));
        } else if (!isFixedValue && (tag || isCopyHis || isCopy || isUpdateHis)) {
            this.getModel().setValue("limitprecentgv", this.getModel().getValue("limitprecentgm"));
        }
    }

    /**
     * Runs setResult after binding so resultm matches the loaded entries and condition string.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setResult();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // The cast comes before the instanceof check, so every source here is handled as a
        // FormOperate.
        String operateKey = ((FormOperate) source).getOperateKey();
        if (source instanceof SaveAndNew) {
            // 保存并新增
            SaveAndNew opSource = (SaveAndNew) source;
            // Save-and-new is handled under its original key, so it goes through the same save
            // checks.
            operateKey = opSource.getOriOperateKey();
        }
        // 前端拦截，同步条件数据后才进行后续校验
        String isSyn = this.getPageCache().get("IS_SYN");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        // Unlike beforeBindData, open_data_page also counts as a history update here.
        boolean isUpdateHis = HRStringUtils.equals("open_insert_data_page", hisAction)
            || HRStringUtils.equals("open_data_page", hisAction);
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
                // In normal mode the first save attempt without IS_SYN is cancelled; history
                // updates are not cancelled but are renamed to confirmchange.
                if (isSyn == null && !isUpdateHis) {
                    args.setCancel(true);
                }
                if (isUpdateHis) {
                    operateKey = "confirmchange";
                }
            // There is no break above, so the save keys fall through into this branch with
            // operateKey possibly changed to confirmchange.
            case "confirmchange":
            case "confirmchangenoaudit":
                boolean var = this.getModel().getDataEntity().getBoolean("varcheckbox");
                // The key of the logic control to query follows the condition mode chosen by
                // varcheckbox.
                String controlType = var ? "varconditionlogic" : "conditionlogic";
                String conditionFilter = (String) this.getModel().getValue("conditionstr");
                if (isSyn == null) {
                    // operateKey and the control key go to QTQualificationCusEdit.sendGetDataEvent
                    // whenever IS_SYN is absent, including on the cancelled first pass.
                    QTQualificationCusEdit.sendGetDataEvent(this.getView(), operateKey, controlType);
                }
                // An empty condition string cancels without a message; isValidCondition below
                // would show one, but it is never reached.
                if (HRStringUtils.isEmpty(conditionFilter)) {
                    args.setCancel(true);
                    return;
                }
                // A pass cancelled for missing sync stops here, so no values are copied and no
                // validation runs until the synced attempt.
                if (args.isCancel()) {
                    return;
                }
                // Clearing IS_SYN means every later operation has to sync again.
                this.getPageCache().put("IS_SYN", null);
                // 限制值
                BigDecimal value = (BigDecimal) this.getModel().getValue("limitquatityv");
                // Nulls become zero, so in percent mode a blank limitquatityv stores limitquatitym
                // as 0, and likewise for the percent field in fixed mode.
                value = value != null ? value : BigDecimal.ZERO;
                this.getModel().setValue("limitquatitym", value);
                BigDecimal tagValue = (BigDecimal) this.getModel().getValue("limitprecentgv");
                tagValue = tagValue != null ? tagValue : BigDecimal.ZERO;
                this.getModel().setValue("limitprecentgm", tagValue);
                // emptyEntry is true when every row is complete, despite its name.
                boolean emptyEntry = isValidEntry(this.getView());
                if (!emptyEntry) {
                    args.setCancel(true);
                    return;
                }
                // qualitytypem is written from the checkbox so beforeBindData can restore the mode
                // on the next open.
                String qualityValue = var ? QTQualityTypeEnum.CONDITION.getCode()
                    : QTQualityTypeEnum.ATTITEM.getCode();
                this.getModel().setValue("qualitytypem", qualityValue);
                boolean emptyJudge = isValidCondition(this.getView(), conditionFilter);
                if (!emptyJudge) {
                    args.setCancel(true);
                    return;
                }
                // The attendance-item entry is scanned in both modes, but the error below is
                // raised only when variable mode is off.
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("condsubentryentity");
                List<String> indexs = new ArrayList<>(dynamicObjectCollection.size());
                Date bsed = this.getModel().getDataEntity().getDate("bsed");
                boolean delTag = false;
                for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                    DynamicObject attDy = dynamicObjectCollection.get(index).getDynamicObject("condattitem");
                    if (attDy != null) {
                        Date firstBsed = attDy.getDate("firstbsed");
                        // With no effective date set, every row that has an item is reported.
                        // Otherwise, if rows 1 and 3 hold items first effective after bsed, indexs
                        // becomes ["1","3"] and the message reads "1，3".
                        if (bsed == null || firstBsed.after(bsed)) {
                            int row = index + 1;
                            indexs.add(String.valueOf(row));
                            delTag = true;
                        }
                    }
                }
                if (delTag && !var) {
                    String indexText = String.join("，", indexs);
                    String errorMsg = ResManager.loadKDString(
                        "请注意，第%s行的考勤项目的最早生效时间应早于“生效时间”。",
                        "QTQualificationEdit_4", "wtc-wtp-formplugin",
                        indexText);
                    args.setCancel(true);
                    this.getView().showErrorNotification(errorMsg);
                }
                break;
            case "vardeleteentry":
            case "deleteentry":
                // need_del marks a pending row deletion; afterDoOperation resets it to null after
                // most operations.
                this.getPageCache().put("need_del", "need_del");
                break;
            default:
                break;
        }
    }

    /**
     * 资质范围的 判定集合都不能为空
     */
    private boolean isValidEntry(IFormView view) {
        // Chooses which entry to check from the same checkbox used for the save-time mode.
        boolean var = (boolean) this.getModel().getValue("varcheckbox");
        String entryType = var ? "varcondsubentryentity" : "condsubentryentity";
        // 数据有效性
        boolean tag = true;
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(entryType);
        // An empty entry gives one notification and fails at once, before any row check.
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // 判定不能为空
            view.showErrorNotification(QTKDStringHelper.qtQualificationEntity());
            return false;
        }
        // Every row is checked, so one notification appears per incomplete row rather than only
        // for the first. Example: row 2 with a variable but no relation or value gives msg =
        // relation text + separator + value text, shown with index 2.
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(index);
            String msg = "";
            if (var) {
                if (HRStringUtils.isEmpty(dynamicObject.getString("varconditionm"))) {
                    // 变量不能为空
                    msg = QTKDStringHelper.qtQualificationVar();
                    tag = false;
                }
                if (HRStringUtils.isEmpty(dynamicObject.getString("varcondrel"))) {
                    // 关系
                    msg = StringUtils.isEmpty(msg)
                        ? QTKDStringHelper.qtQualificationCondrel()
                        : msg + QTKDStringHelper.qtQualificationSpliStr()
                        + QTKDStringHelper.qtQualificationCondrel();
                    tag = false;
                }
                if (dynamicObject.getBigDecimal("varcondvalue") == null) {
                    // 值
                    msg = StringUtils.isEmpty(msg)
                        ? QTKDStringHelper.qtQualificationCondVal()
                        : msg + QTKDStringHelper.qtQualificationSpliStr()
                        + QTKDStringHelper.qtQualificationCondVal();
                    tag = false;
                }
            } else {
                if (HRStringUtils.isEmpty(dynamicObject.getString("condattitem"))) {
                    // 考勤项目
                    msg = QTKDStringHelper.qtQualificationCondattitem();
                    tag = false;
                }
                if (HRStringUtils.isEmpty(dynamicObject.getString("condrel"))) {
                    // 关系
                    msg = StringUtils.isEmpty(msg)
                        ? QTKDStringHelper.qtQualificationCondrel()
                        : msg + QTKDStringHelper.qtQualificationSpliStr()
                        + QTKDStringHelper.qtQualificationCondrel();
                    tag = false;
                }
                if (dynamicObject.getBigDecimal("condvalue") == null) {
                    // 值
                    msg = StringUtils.isEmpty(msg)
                        ? QTKDStringHelper.qtQualificationCondVal()
                        : msg + QTKDStringHelper.qtQualificationSpliStr()
                        + QTKDStringHelper.qtQualificationCondVal();
                    tag = false;
                }
            }
            // Rows missing nothing produce no message; tag stays false once any row fails.
            if (StringUtils.isNotEmpty(msg)) {
                view.showErrorNotification(
                    MessageFormat.format(QTKDStringHelper.qtQualificationIndex(), index + 1, msg));
            }
        }
        return tag;
    }

    /**
     * 校验条件逻辑表达式
     */
    private boolean isValidCondition(IFormView view, String conditionFilter) {
        if (HRStringUtils.isEmpty(conditionFilter)) {
            // 判定不能为空
            view.showTipNotification(QTKDStringHelper.qtQualificationEntity());
            return false;
        }
        // The condition string is JSON for RuleConditionInfo; its express string holds the user's
        // logic text.
        RuleConditionInfo ruleConditionInfo =
            JSON.parseObject(conditionFilter, RuleConditionInfo.class);
        String logicStr = ruleConditionInfo.getConditionExpressStr();
        // 替换字符
        String expressStr = parseToCulCondition(logicStr);
        List<ConditionExpressInfo> expressInfos = ruleConditionInfo.getConditionExpressList();
        if (WTCCollections.isEmpty(expressInfos)) {
            // 逻辑表达式格式错误
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }
        List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
        // More than 10 conditions is rejected before the expression is parsed.
        if (conditionInfos.size() > 10) {
            // 条件个数最多为10个
            view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
            return false;
        }
        // With spaces removed, the text must be names like T01 with optional brackets, joined by
        // and/or; "(T01andT02)orT03" passes, while "T01 and" or "and T01" fail.
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
        if (!Pattern.matches(pattern, expressStr.replaceAll(" ", ""))) {
            // 逻辑表达式格式错误
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }
        // Tokens are split on single spaces, so each bracket and name must stand alone; "(T01"
        // matches no branch and is rejected.
        String[] tokens = expressStr.split(" ");
        // 左右括号匹配
        int leftBracket = 0;
        int rightBracket = 0;
        Set<String> expressNameSet =
            conditionInfos.stream().map(row -> row.getName()).collect(Collectors.toSet());
        for (int i = 0; i < tokens.length; i++) {
            if (StringUtils.isEmpty(tokens[i])) {
                continue;
            }
            if ("(".equals(tokens[i])) {
                leftBracket++;
            } else if (")".equals(tokens[i]) && rightBracket < leftBracket) {
                rightBracket++;
            } else if ("and".equals(tokens[i]) || "or".equals(tokens[i])) {
                continue;
            } else if (Pattern.matches("^T\\d{2,}$", tokens[i])) {
                if (!expressNameSet.contains(tokens[i])) {
                    view.showTipNotification(ExKDStringHelper.expressTypeError());
                    return false;
                }
            } else {
                // 逻辑表达式格式错误
                view.showTipNotification(ExKDStringHelper.expressTypeError());
                return false;
            }
        }
        // A ")" without an open "(" before it falls to the final else above; the counts must
        // match.
        if (leftBracket != rightBracket) {
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }
        return true;
    }

    /**
     * replaceAll treats the localized and/or words as regular expressions; the non-breaking space
     * becomes a normal space so the later split on " " works.
     */
    private static String parseToCulCondition(String condition) {
        return condition.replaceAll("（", "\\(").replaceAll("）", ")")
            .replaceAll(IncDecConfKDStringHelper.or(), "or")
            .replaceAll(IncDecConfKDStringHelper.and(), "and")
            .replaceAll("\u00a0", " ");
    }

    @Override
    public void afterDoOperation(
        AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Adding a row with no effective date just shows the tip and returns, leaving need_del
        // untouched.
        if ("newentry".equals(opKey) && !bsedIsNotEmpty()) {
            return;
        }
        this.getPageCache().put("need_del", null);
        switch (opKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                boolean var = this.getModel().getDataEntity().getBoolean("varcheckbox");
                // The inverse choice is intended: after saving, the entry of the mode not in use
                // is emptied, inside beginInit/endInit, so only one kind of condition remains.
                String entryType = var ? "condsubentryentity" : "varcondsubentryentity";
                this.getModel().beginInit();
                this.getModel().deleteEntryData(entryType);
                this.getModel().endInit();
                this.getView().updateView(entryType);
                this.setResult();
                // The cleanup and the rebuilt description are reset as unchanged so they do not
                // count as unsaved edits.
                this.getModel().setDataChanged(false);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds resultm from the chosen entry and conditionstr; nothing is done when the entry is
     * null or the condition string is empty.
     */
    private void setResult() {
        // 资质描述展示更新
        boolean var = this.getModel().getDataEntity().getBoolean("varcheckbox");
        boolean att = this.getModel().getDataEntity().getBoolean("attitemcheckbox");
        // With neither checkbox set the entry key is empty, and the null check below is all that
        // guards it.
        String entryType = var ? "varcondsubentryentity" : att ? "condsubentryentity" : "";
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(entryType);
        String conditionStr = this.getModel().getDataEntity().getString("conditionstr");
        if (dynamicObjectCollection != null && !HRStringUtils.isEmpty(conditionStr)) {
            RuleConditionInfo ruleConditionInfo =
                JSON.parseObject(conditionStr, RuleConditionInfo.class);
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(index);
                // Rows and conditions are paired by position, so row index i must match condition
                // i in conditionstr.
                ConditionInfo conditionInfo = ruleConditionInfo.getConditionList().get(index);
                if ("condsubentryentity".equals(entryType)) {
                    DynamicObject attitem = dynamicObject.getDynamicObject("condattitem");
                    if (attitem != null) {
                        conditionInfo.setDisplayParam(attitem.getString("name"));
                    }
                } else {
                    DynamicObject attitem = dynamicObject.getDynamicObject("varconditionm");
                    if (attitem != null) {
                        conditionInfo.setDisplayParam(attitem.getString("name"));
                    }
                }
            }
            // The display names from the rows are set on the conditions and serialized again
            // before the description is built.
            String newConditionStr = JSON.toJSONString(ruleConditionInfo);
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            if (!HRStringUtils.isEmpty(newConditionStr)) {
                QTQualificationInfo qualificationInfo = new QTQualificationInfo();
                // changToMobile fills the helper from the data entity, then getInspectRangDescV2
                // combines it with the condition text into resultm.
                qualificationInfo.changToMobile(dynamicObject);
                String condStr = getStrOfSettingCondition(dynamicObjectCollection, newConditionStr,
                    entryType);
                dynamicObject.set("resultm", qualificationInfo.getInspectRangDescV2(condStr));
                this.getView().updateView("resultm");
            }
        }
    }

    /**
     * Turns the stored logic expression into readable text: each condition name is replaced by
     * "【name】relation“value”unit" built from the row at the same index. Example: "T01 and T02"
     * becomes the T01 text, the localized and-word, then the T02 text.
     */
    static String getStrOfSettingCondition(DynamicObjectCollection dynamicObjectCollection,
        String conditions,
        String entryType) {
        RuleConditionInfo accessDto =
            WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        // No conditions means the shared "unlimited" text, not an empty string.
        if (conditionList == null || conditionList.isEmpty()) {
            return ExConditionFilterService.getUnLimitStr();
        }
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(index);
            String paramName = "";
            String unit = "";
            if ("condsubentryentity".equals(entryType)) {
                DynamicObject attitem = dynamicObject.getDynamicObject("condattitem");
                if (attitem != null) {
                    paramName = attitem.getString("name");
                    AttitemUnitEnum attitemUnitEnum =
                        AttitemUnitEnum.of(attitem.getString("unit"));
                    unit = attitemUnitEnum.getDescription();
                }
            } else {
                DynamicObject attitem = dynamicObject.getDynamicObject("varconditionm");
                if (attitem != null) {
                    paramName = attitem.getString("name");
                }
            }
            ConditionInfo dto = conditionList.get(index);
            // 【参数】关系“值”单位
            String desc = String.format(Locale.ROOT,
                ResManager.loadKDString("【%1$s】%2$s“%3$s”%4$s", "QTQualificationEdit_01",
                    "wtc-wtp-formplugin"), paramName,
                RuleOperatorEnum.getEnum(dto.getOperators()).getName(), dto.getDisplayValue(), unit);
            map.put(dto.getName(), desc);
        }
        // The map is empty only when the entry has no rows, which also gives the "unlimited" text.
        if (map.isEmpty()) {
            return ExConditionFilterService.getUnLimitStr();
        }
        String conditionExpressStr = accessDto.getConditionExpressStr();
        String result = conditionExpressStr;
        // and/or are replaced before the names, so the connectives in the expression are localized
        // first and the condition text added afterwards is not touched by these two replacements.
        result = result.replace("and", ExKDStringHelper.getAndStr());
        result = result.replace("or", ExKDStringHelper.getPerhapsStr());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Returns false and shows a tip when the effective date is blank; callers only need to stop.
     */
    private boolean bsedIsNotEmpty() {
        Date bsed = this.getModel().getDataEntity().getDate("bsed");
        if (bsed == null) {
            // 请按要求填写“生效日期”。
            this.getView().showTipNotification(ResManager.loadKDString(
                "请按要求填写“生效日期”。", "QTQualificationEdit_0", "wtc-wtp-formplugin"));
            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pro) {
        String name = pro.getProperty().getName();
        ChangeData[] changeSet = pro.getChangeSet();
        // Only the first change is read; it is used for the limit method's new value.
        final ChangeData changeData = changeSet[0];
        // The two mode checkboxes act as a radio pair: changing one sets the other to the
        // opposite, and the required fields follow the attendance-item side.
        if ("varcheckbox".equals(name) || "attitemcheckbox".equals(name)) {
            boolean tag = (boolean) this.getModel().getValue(name);
            String setValueFile =
                "varcheckbox".equals(name) ? "attitemcheckbox" : "varcheckbox";
            this.getModel().setValue(setValueFile, !tag);
            boolean isAttitem = "attitemcheckbox".equals(name) ? tag : !tag;
            setConditionMustInput(isAttitem);
        }
        if ("limitmethodm".equals(name)) {
            boolean isFixedValue =
                QTLimitMethodEnum.FIXED_VALE.getCode().equals(changeData.getNewValue());
            setReslutMustInput(isFixedValue);
            // Switching method clears the limit field that no longer applies, so a stale value is
            // not copied into the stored fields on save.
            if (isFixedValue) {
                this.getModel().setValue("limitprecentgv", null);
            } else {
                this.getModel().setValue("limitquatityv", null);
            }
        }
    }

    /**
     * 设置判定是否必录
     */
    private void setConditionMustInput(boolean isAttitem) {
        // isAttitem true makes the three attendance-item columns required and the three variable
        // columns optional; false does the reverse. Each grid is refreshed so the marks show.
        FieldEdit attControl = this.getView().getControl("condattitem");
        FieldEdit condreControl = this.getView().getControl("condrel");
        FieldEdit condValueControl = this.getView().getControl("condvalue");
        attControl.setMustInput(isAttitem);
        condreControl.setMustInput(isAttitem);
        condValueControl.setMustInput(isAttitem);
        this.getView().updateView("condsubentryentity");
        FieldEdit varControl = this.getView().getControl("varconditionm");
        FieldEdit varCondreControl = this.getView().getControl("varcondrel");
        FieldEdit varCondValueControl = this.getView().getControl("varcondvalue");
        varControl.setMustInput(!isAttitem);
        varCondreControl.setMustInput(!isAttitem);
        varCondValueControl.setMustInput(!isAttitem);
        this.getView().updateView("varcondsubentryentity");
    }

    /**
     * 设置结果必录
     */
    private void setReslutMustInput(boolean isFixedValue) {
        // Fixed value requires the quantity field and frees the percent field; otherwise the
        // opposite.
        FieldEdit preControl = this.getView().getControl("limitprecentgv");
        FieldEdit quatityControl = this.getView().getControl("limitquatityv");
        preControl.setMustInput(!isFixedValue);
        quatityControl.setMustInput(isFixedValue);
        this.getView().updateView("limitprecentgv");
        this.getView().updateView("limitquatityv");
    }

    @Override
    public void registerListener(EventObject event) {
        // Batch fill is turned off and this plugin listens on the attendance-item picker, so
        // beforeF7Select sees each selection.
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl("condattitem");
        fieldEdit.setF7BatchFill(false);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Without an effective date the picker is not opened at all, since the filter below needs
        // that date.
        if ("condattitem".equals(beforeF7SelectEvent.getProperty().getName()) && !bsedIsNotEmpty()) {
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        final Date bsed = (Date) this.getModel().getValue("bsed");
        // Only items with firstbsed on or before the effective date are offered, which matches the
        // date check made on save.
        QFilter corQfliter = new QFilter("firstbsed", "<=", bsed);
        beforeF7SelectEvent.addCustomQFilter(corQfliter);
    }
}

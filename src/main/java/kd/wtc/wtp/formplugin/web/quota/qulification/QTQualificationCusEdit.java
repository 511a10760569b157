/*
 * Loads a saved JSON rule condition into the form's condition rows and initialises two custom
 * condition controls, one for the var entry and one for the plain entry. It keeps rule numbers
 * "T01", "T02"… in sequence as rows are added or deleted, and tells the active control which
 * numbers changed. When the control replies with a "getData" event, the logic string and type are
 * stored, the rows are rebuilt into a RuleConditionInfo, and that is serialised into conditionstr.
 * The varcheckbox and attitemcheckbox flags choose the entry and control used throughout, and the
 * page-cache keys "need_del" and "IS_SYN" gate deletion and mark operations started from the
 * control.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.constants.quota.QTQualificationConstants;

/**
 * @Description 资质自定义
 */
public class QTQualificationCusEdit extends HRDataBaseEdit implements QTQualificationConstants {

    /**
     * Pushes the saved condition into both controls before the form binds its data.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initCustomControl();
    }

    private void initCustomControl() {
        // A locked history record shows the controls with showType 1, any other record with 0; the
        // string is parsed to an int for the control arguments.
        boolean isLock = WTCHisService.isLock(this.getView());
        String showType = isLock ? "1" : "0";
        String conditionStr = this.getModel().getDataEntity().getString("conditionstr");
        String condition = "";
        String conditionType = "";
        boolean isVar = this.getModel().getDataEntity().getBoolean("varcheckbox");
        // The var entry is used when varcheckbox is set, otherwise the plain entry; this entry
        // only supplies the row count for the default expression below.
        String entryType = isVar ? "varcondsubentryentity" : "condsubentryentity";
        if (!HRStringUtils.isEmpty(conditionStr)) {
            // Besides reading the type and expression, this rewrites the condition rows from the
            // saved list, so the rows always match conditionstr after loading.
            RuleConditionInfo ruleConditionInfo = JSON.parseObject(conditionStr, RuleConditionInfo.class);
            this.setValue(ruleConditionInfo);
            conditionType = ruleConditionInfo.getConditionExpressType();
            condition = ruleConditionInfo.getConditionExpressStr();
        }

        // A missing type becomes "0", the type that setConditionStr joins with the "and"
        // connector.
        conditionType = HRStringUtils.isEmpty(conditionType) ? "0" : conditionType;
        // With no saved expression and exactly one row, the expression defaults to "T01", the
        // number getNextLimitIndex gives a first row; with zero or several rows it stays empty.
        if (HRStringUtils.isEmpty(condition)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryType);
            if (entryEntity.size() == 1) {
                // 默认为T01
                condition = "T01";
            }
        }

        Map<String, Object> args = new HashMap<>(16);
        args.put("showType", Integer.parseInt(showType));
        args.put("conditionType", Integer.parseInt(conditionType));
        args.put("data", condition);

        // Reset arguments for the inactive control: type 0 and expression "T01", with the same
        // showType.
        Map<String, Object> emptyArgs = new HashMap<>(16);
        emptyArgs.put("showType", Integer.parseInt(showType));
        emptyArgs.put("conditionType", 0);
        emptyArgs.put("data", "T01");

        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("args", args);
        Map<String, Object> emptyReturnData = new HashMap<>(16);
        emptyReturnData.put("args", emptyArgs);

        // Only the control that matches varcheckbox receives the saved expression; the other is
        // reset, so switching the flag never shows stale logic.
        Map<String, Object> varMap = isVar ? returnData : emptyReturnData;
        Map<String, Object> conditionMap = isVar ? emptyReturnData : returnData;

        setCustomCtrlReturnData(this.getView(), varMap, "varconditionlogic");
        setCustomCtrlReturnData(this.getView(), conditionMap, "conditionlogic");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String opKey = args.getOperateKey();
        // Only these six operation keys refresh the controls; every other operation leaves them
        // untouched.
        if (!opKey.equals("save") && !opKey.equals("saveandnew") && !opKey.equals("submit") && !opKey.equals("submitandaudit") && !opKey.equals("confirmchange") && !opKey.equals("confirmchangenoaudit")) {
            return;
        }
        // Rebuilds the controls from the conditionstr now in the model, then clears the changed
        // flag so the refresh itself does not mark the form as edited.
        this.initCustomControl();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        String args = evt.getEventArgs();
        String eventName = evt.getEventName();
        // "getData" is the event name that sendGetDataEvent also pushes to a control; the reply
        // carries the expression in data, the type in conditionType and an optional opType.
        if (("getData").equals(eventName)) {
            JSONObject jsonObj = (JSONObject) JSONObject.parse(args);
            Object data = jsonObj.get("data");
            Object conditionType = jsonObj.get("conditionType");
            // Both values go into the model first because setConditionStr reads logicstr and
            // logictype back from it.
            this.getModel().setValue("logicstr", data);
            this.getModel().setValue("logictype", conditionType);
            this.setConditionStr();
            String operateKey = jsonObj.getString("opType");
            // Without opType the reply only stores the condition.
            if (operateKey == null) {
                return;
            }
            // Any operation but "confirmchange" is run here, after the IS_SYN marker is put in the
            // page cache.
            if (!"confirmchange".equals(operateKey)) {
                this.getPageCache().put("IS_SYN", "IS_SYN");
                this.getView().invokeOperation(operateKey);
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        super.afterAddRow(evt);
        // Only the two condition entries are numbered; the new row is taken to be the last row of
        // its entry.
        String entryName = evt.getEntryProp().getName();
        if ("condsubentryentity".equals(entryName) || "varcondsubentryentity".equals(entryName)) {
            String limitType = "condsubentryentity".equals(entryName) ? "condsubentryentity" : "varcondsubentryentity";
            String limitNo = "condsubentryentity".equals(entryName) ? "limitno" : "limitnov";
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(limitType);
            // The number is worked out before it is written, so the new row's own empty number is
            // never read.
            String newIndex = getNextLimitIndex(limitType, limitNo);
            this.getModel().setValue(limitNo, newIndex, entryEntity.size() - 1);
            // The control is told about just the one new number.
            sendConditionChangeEvent(Collections.singletonList(newIndex));
        }
    }

    /**
     * @Description: 获取下条规则编号
     */
    private String getNextLimitIndex(String limitType, String limitNo) {
        // The number comes from the row before the new one (size minus 2): its text after the
        // first character is parsed, incremented and padded to two digits, e.g. "T03" gives "T04"
        // and "T09" gives "T10". A lone row gets "T01". The previous row's number must be a letter
        // followed by digits, or parseInt throws NumberFormatException.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(limitType);
        if (entryEntity.size() == 1) {
            return "T01";
        }
        DynamicObject lastRow = entryEntity.get(entryEntity.size() - 2);
        Integer lastIndex = Integer.parseInt(lastRow.getString(limitNo).substring(1));
        Integer newIndex = lastIndex + 1;
        String newIndexStr = newIndex.toString();
        if (newIndex < 10) {
            newIndexStr = '0' + newIndexStr;
        }
        return "T" + newIndexStr;
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs evt) {
        String entryName = evt.getEntryProp().getName();
        // 未设置删除标记时取消删除
        if (this.getPageCache().get("need_del") == null) {
            evt.setCancel(true);
            return;
        }
        if ("condsubentryentity".equals(entryName) || "varcondsubentryentity".equals(entryName)) {
            int[] deleteRows = evt.getRowIndexs();
            String limitType = "condsubentryentity".equals(entryName) ? "condsubentryentity" : "varcondsubentryentity";
            String limitNo = "condsubentryentity".equals(entryName) ? "limitno" : "limitnov";
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(limitType);
            List<String> list = new ArrayList<>(deleteRows.length);
            for (int row : deleteRows) {
                list.add(entryEntity.get(row).getString(limitNo));
            }
            // The control is sent the numbers of the rows being deleted, read before any
            // renumbering.
            sendConditionChangeEvent(list);
            // Renumbering is skipped when no rows or all rows are deleted.
            if ((deleteRows.length == 0) || (deleteRows.length == entryEntity.size())) {
                return;
            }
            // 维护每条规则的序号
            Set<Integer> scrappedIndex = new HashSet<>(deleteRows.length);
            for (int deleteRow : deleteRows) {
                scrappedIndex.add(deleteRow);
            }
            // Runs before the rows are removed: rows being deleted get a null number, and each
            // surviving row that has a number is renumbered from T01 in row order. E.g. rows T01,
            // T02, T03 with row 1 deleted become T01, null, T02, leaving T01 and T02 once row 1 is
            // gone. Rows with an empty number are skipped and do not use up a number.
            Integer lastIndex = 0;
            for (int i = 0; i < entryEntity.size(); i++) {
                if (scrappedIndex.contains(i)) {
                    this.getModel().setValue(limitNo, null, i);
                } else if (!HRStringUtils.isEmpty(entryEntity.get(i).getString(limitNo))) {
                    Integer newIndex = lastIndex + 1;
                    // Numbers from 10 up keep "T" plus the digits; lower ones are padded as "T0"
                    // plus the digit, e.g. 3 gives "T03".
                    String newIndexStr = 'T' + newIndex.toString();
                    if (newIndex < 10) {
                        newIndexStr = "T0" + newIndex;
                    }
                    this.getModel().setValue(limitNo, newIndexStr, i);
                    lastIndex++;
                }
            }
        }

    }

    private void sendConditionChangeEvent(List<String> changeData) {
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "conditionChange");
        returnData.put("args", changeData);
        // nanoTime gives each payload a distinct value, so two sends with the same list still
        // carry different data.
        returnData.put("nanoTime", System.nanoTime());
        boolean isVar = this.getModel().getDataEntity().getBoolean("varcheckbox");
        // The change goes only to the control that matches varcheckbox.
        String controlType = isVar ? "varconditionlogic" : "conditionlogic";
        setCustomCtrlReturnData(this.getView(), returnData, controlType);
    }

    static void sendGetDataEvent(IFormView view, String opType, String controlType) {
        // Asks a control for its data, passing the operation key as args; customEvent handles an
        // event of the same name.
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "getData");
        returnData.put("args", opType);
        returnData.put("nanoTime", System.nanoTime());
        setCustomCtrlReturnData(view, returnData, controlType);
    }

    static void setCustomCtrlReturnData(IFormView view, Map<String, Object> returnData, String controlType) {
        // The key must name a CustomControl on the view; the map is handed over as the control's
        // data.
        CustomControl control = view.getControl(controlType);
        control.setData(returnData);
    }

    private void setValue(RuleConditionInfo ruleConditionInfo) {
        if (ruleConditionInfo == null) {
            return;
        }
        // 动态加载规则参数
        IDataModel model = this.getModel();
        model.beginInit();
        boolean isVar = model.getDataEntity().getBoolean("varcheckbox");
        boolean isAttItem = model.getDataEntity().getBoolean("attitemcheckbox");
        // The entry is picked as in setConditionStr: the var entry if varcheckbox is set, the
        // plain entry only if attitemcheckbox is set, otherwise none and the rows stay as they
        // are.
        String entryType = isVar ? "varcondsubentryentity" : (isAttItem ? "condsubentryentity" : "");

        // 从条件获取设置
        List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
        if (conditionInfos != null && !HRStringUtils.isEmpty(entryType)) {
            // Existing rows are replaced by exactly one new row per condition, in list order, so
            // row index equals list index.
            model.deleteEntryData(entryType);
            model.batchCreateNewEntryRow(entryType, conditionInfos.size());
            for (int index = 0; index < conditionInfos.size(); ++index) {
                ConditionInfo conditionInfo = conditionInfos.get(index);
                // Each condition's name goes to the rule number, operators to the relation, value
                // to the value and param to the item field; only the field keys differ between the
                // two entries.
                if ("condsubentryentity".equals(entryType)) {
                    model.setValue("limitno", conditionInfo.getName(), index);
                    model.setValue("condrel", conditionInfo.getOperators(), index);
                    model.setValue("condvalue", conditionInfo.getValue(), index);
                    model.setValue("condattitem", conditionInfo.getParam(), index);
                } else {
                    model.setValue("limitnov", conditionInfo.getName(), index);
                    model.setValue("varcondrel", conditionInfo.getOperators(), index);
                    model.setValue("varcondvalue", conditionInfo.getValue(), index);
                    model.setValue("varconditionm", conditionInfo.getParam(), index);
                }
            }
        }
        // The row writes above sit between beginInit and endInit.
        model.endInit();
    }

    /**
     * 将界面上的表达式信息，转换成业务参数值规则条件，放到参数值表达式实体的信息
     */
    private void setConditionStr() {
        boolean isVar = this.getModel().getDataEntity().getBoolean("varcheckbox");
        boolean isAttItem = this.getModel().getDataEntity().getBoolean("attitemcheckbox");
        // The same flag order as setValue decides the entry; with neither flag set, conditionstr
        // is left as it is.
        String entryType = isVar ? "varcondsubentryentity" : (isAttItem ? "condsubentryentity" : "");
        if (HRStringUtils.isEmpty(entryType)) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(entryType);
        if (dynamicObjectCollection != null) {
            // 转换成规则条件
            RuleConditionInfo ruleConditionInfo = new RuleConditionInfo();
            List<ConditionInfo> conditionInfos = new ArrayList<>(dynamicObjectCollection.size());
            StringBuilder expritStr = new StringBuilder();
            // Type "0" joins rule numbers with the localised "and" text, "1" with the "or" text,
            // and "2" takes the expression the control sent in logicstr; any other type lists the
            // numbers separated by spaces only.
            String logType = (String) this.getModel().getValue("logictype");
            for (int index = 0; index < dynamicObjectCollection.size(); ++index) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(index);
                // 条目转换为规则参数
                ConditionInfo conditionInfo = new ConditionInfo();
                // Every condition gets its row index, the NUMBER param type and value type "2",
                // and the row's value text serves as both display value and value.
                conditionInfo.setIndex(index);
                conditionInfo.setParamType(RuleParamTypeEnum.NUMBER.getValue());
                if ("condsubentryentity".equals(entryType)) {
                    DynamicObject attitem = dynamicObject.getDynamicObject("condattitem");
                    if (attitem != null) {
                        // The param holds the item's id, the value setValue writes back into the
                        // item field when loading.
                        conditionInfo.setParam(attitem.getString("id"));
                    }
                    conditionInfo.setName(dynamicObject.getString("limitno"));
                    conditionInfo.setOperators(dynamicObject.getString("condrel"));
                    conditionInfo.setValueType("2");
                    conditionInfo.setDisplayValue(dynamicObject.getString("condvalue"));
                    conditionInfo.setValue(dynamicObject.getString("condvalue"));
                } else {
                    DynamicObject attitem = dynamicObject.getDynamicObject("varconditionm");
                    if (attitem != null) {
                        conditionInfo.setParam(attitem.getString("id"));
                    }
                    conditionInfo.setName(dynamicObject.getString("limitnov"));
                    conditionInfo.setOperators(dynamicObject.getString("varcondrel"));
                    conditionInfo.setValueType("2");
                    conditionInfo.setDisplayValue(dynamicObject.getString("varcondvalue"));
                    conditionInfo.setValue(dynamicObject.getString("varcondvalue"));
                }
                // E.g. rows T01 and T02 with type "0" build "T01 ", then the "and" text, then "T02
                // ", with a trailing space.
                expritStr.append(conditionInfo.getName()).append(' ');
                // 多条时，表达式逻辑处理
                if (index != dynamicObjectCollection.size() - 1) {
                    if (HRStringUtils.equals(logType, "0")) {
                        expritStr.append(ExKDStringHelper.getAndStr()).append(' ');
                    } else if (HRStringUtils.equals(logType, "1")) {
                        expritStr.append(ExKDStringHelper.getPerhapsStr()).append(' ');
                    }
                }
                conditionInfos.add(conditionInfo);
            }
            ruleConditionInfo.setConditionList(conditionInfos);
            ruleConditionInfo.setConditionExpressType(logType);
            String conditionExpressStr = (String) this.getModel().getValue("logicstr");
            // Only type "2" keeps the control's free expression; all other types use the one built
            // from the rows.
            conditionExpressStr = HRStringUtils.equals(logType, "2") ? conditionExpressStr : expritStr.toString();
            ruleConditionInfo.setConditionExpressStr(conditionExpressStr);
            ruleConditionInfo.setConditionExpressList(this.analyzeExpress(conditionExpressStr, conditionInfos));
            String conditionStr = JSON.toJSONString(ruleConditionInfo);
            // initCustomControl parses this JSON back when the form is next bound or saved.
            this.getModel().setValue("conditionstr", conditionStr);
        }
    }

    /**
     * 解析参数条件表达式
     *
     * @param conditionExpressStr 条件
     * @param conditionInfos      条件详细信息
     * @return 条件表达式信息
     */
    private List<ConditionExpressInfo> analyzeExpress(String conditionExpressStr, List<ConditionInfo> conditionInfos) {
        // An empty expression or an empty condition list yields no express entries.
        if (StringUtils.isEmpty(conditionExpressStr) || CollectionUtils.isEmpty(conditionInfos)) {
            return Collections.emptyList();
        }
        // 条件表达式 替换
        conditionExpressStr = conditionExpressStr.replaceAll(ExKDStringHelper.getAndStr(), "and");
        conditionExpressStr = conditionExpressStr.replaceAll(ExKDStringHelper.getPerhapsStr(), "or");

        List<ConditionExpressInfo> conditionExpressInfos = new ArrayList<>(conditionInfos.size());
        for (int index = 0; index < conditionInfos.size(); index++) {
            ConditionExpressInfo conditionExpressInfo = new ConditionExpressInfo();
            String name = conditionInfos.get(index).getName();
            conditionExpressInfo.setName(name);

            // Each condition is looked up by its first occurrence in the expression; if any name
            // is missing, the whole result is an empty list.
            int nameIndex = conditionExpressStr.indexOf(name);
            if (nameIndex < 0) {
                return Collections.emptyList();
            }

            String preStr = conditionExpressStr.substring(0, nameIndex);
            String nextStr = conditionExpressStr.substring(nameIndex + name.length());
            // 查找符号（
            if (!StringUtils.isEmpty(preStr)) {
                preStr = preStr.trim();

                // A left bracket is set only when a full-width '（' is the last non-space text
                // before the name. E.g. for "（T01 and T02）", T01 gets a left bracket and "and",
                // and T02 gets only a right bracket.
                int lastIndex = preStr.lastIndexOf('（');
                if (lastIndex != -1 && lastIndex + 1 == preStr.length()) {
                    conditionExpressInfo.setLeftBracket(" ( ");
                }
            }

            // 查找符号）及逻辑符
            if (!StringUtils.isEmpty(nextStr)) {
                nextStr = nextStr.trim().replaceFirst("^）\\s+", "）");
                // The bracket checks look for the full-width '）'. A closing bracket followed by a
                // connective (the spaces between them dropped above) sets both fields, so these
                // branches must be tested before the plain "and" and "or" cases.
                if (nextStr.indexOf("）and") == 0) {
                    conditionExpressInfo.setRightBracket(" ) ");
                    conditionExpressInfo.setLogical("and");
                } else if (nextStr.indexOf("and") == 0) {
                    conditionExpressInfo.setLogical("and");
                } else if (nextStr.indexOf("）or") == 0) {
                    conditionExpressInfo.setRightBracket(" ) ");
                    conditionExpressInfo.setLogical("or");
                } else if (nextStr.indexOf("or") == 0) {
                    conditionExpressInfo.setLogical("or");
                } else if (nextStr.indexOf('）') == 0) {
                    conditionExpressInfo.setRightBracket(" ) ");
                }
            }
            // One express entry is added per condition, in the same order as the conditions.
            conditionExpressInfos.add(conditionExpressInfo);
        }
        return conditionExpressInfos;
    }
}

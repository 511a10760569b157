/*
 * Edits one dynamic quota-generation detail row in a dialog opened from a parent form, then hands
 * the edited row back to that parent. On binding, the fields are filled from the "configdetail"
 * custom parameter. The condition editor is loaded through the shared RuleConditionService and
 * locked when the parent generation config is locked. The "sure" button runs a fixed chain of
 * checks: required fields, attendance-item clashes, condition validity, and uniqueness against the
 * parent's "entryentity" rows. If all pass, the values go back through returnDataToParent and the
 * dialog closes. For the uniqueness test, each condition JSON is reduced to a list of AND-groups
 * so that two conditions can be compared regardless of order.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.constants.QTGenConfigConstants;
import kd.wtc.wtp.common.enums.QtTypeUnitEnum;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * 动态生成额度配置
 */
public class QTDyGenConfigDetailPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, QTGenConfigConstants {

    /**
     * One service instance bound to the "conditionfilterlap" control; every use first calls
     * setView so it acts on the current view.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("conditionfilterlap");

    /**
     * Sets up button visibility, unit label, org and field values before the form binds, so the
     * bound controls show the incoming detail.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // In VIEW status only "close" is shown; in any other status "cancel" and "sure" are shown
        // and "close" is hidden.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        boolean isView = OperationStatus.VIEW == status;
        this.getView().setVisible(isView, new String[]{"close"});
        this.getView().setVisible(!isView, new String[]{"cancel", "sure"});
        // The "unit" custom parameter is also read by returnData to build the result display text,
        // so it must be passed when the dialog is opened.
        String unit = (String)this.getView().getFormShowParameter().getCustomParam("unit");
        Label unitLabel = this.getView().getControl("unit");
        unitLabel.setText(QtTypeUnitEnum.getRetDesc(unit));
        // createorg is copied only when a parent view exists; a dialog opened standalone leaves it
        // as is.
        IFormView parentView = this.getView().getParentView();
        if(parentView != null){
            this.getModel().setValue("createorg", parentView.getModel().getValue("createorg"));
        }
        JSONObject customObject = (JSONObject)this.getView().getFormShowParameter().getCustomParam("configdetail");

        // Runs before the detail values are applied, so any field that configdetail also sets ends
        // up with the configdetail value.
        QTGenConfigService.fillSomeAttItem(this.getView(), this.getModel());

        // No configdetail means a new row, so the fields keep their defaults.
        if(customObject != null){
            this.customObject(customObject);
        }
    }

    /**
     * Locks only the condition editor; the other fields keep the state set in beforeBindData.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null){
            return;
        }
        //父页面为生成配置且处于锁定状态时，条件设置为查看状态
        if(HRStringUtils.equals("wtp_qtgenconfig", parentView.getFormShowParameter().getFormId())){
            // The lock is read from the parent view, so a dialog opened from any other form id
            // never locks the editor.
            if(WTCHisService.isLock( parentView)) {
                this.ruleConditionService.setView(this.getView()).setPageState("VIEW");
            }
        }
    }

    /**
     * Decides whether the condition card starts collapsed.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        //设置条件卡片状态
        Container conFlex = this.getView().getControl("confitionflex");
        if(conFlex!=null) {
            JSONObject customObject = (JSONObject)this.getView().getFormShowParameter().getCustomParam("configdetail");
            boolean isCollapse = true;
            if(customObject != null){
                String condition = customObject.getString("conditionfilter");
                // Only a non-empty condition that differs from the "unlimited" marker string
                // counts as set, so the card opens only when there is a real condition to show.
                // The same test is used in customObject.
                boolean haveCondition = HRStringUtils.isNotEmpty(condition) && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
                isCollapse =! haveCondition;
            }
            conFlex.setCollapse(isCollapse);
        }
    }

    /**
     * Copies the detail JSON into the model; each basedata field takes the nested object's "id",
     * or null when that object is missing.
     */
    private void customObject(JSONObject customObject) {
        JSONObject roundRule = customObject.getJSONObject("roundrule");
        this.getModel().setValue("roundrule", roundRule != null ? roundRule.getLong("id") : null);
        JSONObject resAttItem = customObject.getJSONObject("resultattitem");
        this.getModel().setValue("resultattitem", resAttItem != null ? resAttItem.getLong("id") : null);
        JSONObject enjoyAttItem = customObject.getJSONObject("enjoyattitem");
        this.getModel().setValue("enjoyattitem", enjoyAttItem != null ? enjoyAttItem.getLong("id") : null);
        JSONObject usableAttItem = customObject.getJSONObject("usableattitem");
        this.getModel().setValue("usableattitem", usableAttItem != null ? usableAttItem.getLong("id") : null);
        // returnData writes the amount under "value", so a row that came back from this dialog
        // before is read through the fallback key when itemvalue is absent.
        BigDecimal value = customObject.getBigDecimal("itemvalue") != null ? customObject.getBigDecimal("itemvalue") : customObject.getBigDecimal("value");
        this.getModel().setValue("itemvalue", value);
        JSONObject qualification = customObject.getJSONObject("qualification");
        this.getModel().setValue("qualification", qualification != null ? qualification.getLong("id")  : null);
        JSONObject attItem = customObject.getJSONObject("attitem");
        this.getModel().setValue("attitem", attItem != null ? attItem.getLong("id") : null);
        JSONObject maxAttItem = customObject.getJSONObject("maxattitem");
        this.getModel().setValue("maxattitem", maxAttItem != null ? maxAttItem.getLong("id") : null);
        this.getModel().setValue("percent", customObject.getBigDecimal("percent"));
        this.getModel().setValue("roundpriority", customObject.getString("roundpriority"));

        //条件
        String condition = customObject.getString("conditionfilter");
        boolean haveCondition = HRStringUtils.isNotEmpty(condition) && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
        if(haveCondition){

            // Maps the quoted short field keys "companyage", "age" and "workage" to the property
            // paths used by the condition control.
            Map<String,String> replaceMap = Maps.newHashMapWithExpectedSize(16);
            String companyage = "\"companyage\"";
            replaceMap.put(companyage, "\"CT_1300_S.hrpi_pernontsprop.entservicelen\"");
            String age = "\"age\"";
            replaceMap.put(age, "\"CT_1300_S.hrpi_pernontsprop.age\"");
            String workage = "\"workage\"";
            replaceMap.put(workage, "\"CT_1300_S.hrpi_pernontsprop.servicelen\"");
            // The replacement map is registered before setValue, so it is in place when the stored
            // condition text is loaded. An empty or unlimited condition loads nothing and leaves
            // the editor empty.
            this.ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);
            this.ruleConditionService.setView(this.getView()).setValue(condition);

        }

    }

    /**
     * Suppresses the normal change handling for maxattitem or resultattitem when checkAttItem
     * finds both set to the same item; it then only shows the tip. Every other field, and
     * non-clashing values, go to the base handler.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // checkAttItem is evaluated only for those two fields because of short-circuiting, so
        // other property changes never show the tip.
        if((!"maxattitem".equals(name) && !"resultattitem".equals(name)) || !this.checkAttItem()){
            super.propertyChanged(args);
        }
    }


    /**
     * 校验标准额度时长和额外额度时长
     * @return 是否重复
     */
    private boolean checkAttItem(){
        //标准额度
        DynamicObject attmId = (DynamicObject)this.getModel().getValue("maxattitem");
        //额外额度
        DynamicObject maxAttmId = (DynamicObject)this.getModel().getValue("resultattitem");
        // Compares the ids of maxattitem and resultattitem; either one empty means no clash.
        if(attmId != null && maxAttmId != null && attmId.getLong("id") == maxAttmId.getLong("id")){
            getView().showTipNotification(ResManager.loadKDString("配置的“标准时长”与“额外生成时长”重复，请调整。", "QTDyGenConfigDetailPlugin_0", "wtc-wtp-formplugin", new Object[0]));
            return true;

        }
        return false;
    }
    /**
     * Hooks the sure button click and the F7 filters; each control is null-checked so a form
     * layout without one of them still registers the rest.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        Button button = this.getView().getControl("sure");
        if(button != null){
            button.addClickListener(this);
        }

        //下拉列表
        BasedataEdit resultAttItem = this.getView().getControl("resultattitem");
        if(resultAttItem != null){
            resultAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit attItem = this.getView().getControl("attitem");
        if(attItem != null){
            attItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit maxAttItem = this.getView().getControl("maxattitem");
        if(maxAttItem != null){
            maxAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit usableAttItem = this.getView().getControl("usableattitem");
        if(usableAttItem != null){
            usableAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit qulification = this.getView().getControl("qualification");
        if(qulification != null){
            qulification.addBeforeF7SelectListener(this);
        }
        BasedataEdit enjoyAttItem = this.getView().getControl("enjoyattitem");
        if(enjoyAttItem != null){
            enjoyAttItem.addBeforeF7SelectListener(this);
        }

    }

    /**
     * Narrows every basedata picker before it opens, using filters built from the current view.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((Control)beforeF7SelectEvent.getSource()).getKey();
        // The five attendance-item fields share one filter; qualification has its own; any other
        // key gets no extra filter.
        if(StringUtils.equalsAny(key, "resultattitem", "attitem", "maxattitem", "enjoyattitem", "usableattitem")){
            beforeF7SelectEvent.addCustomQFilter(QTGenConfigService.getAttItemQFilter(this.getView()));
        }else if(StringUtils.equals(key, "qualification")){
            beforeF7SelectEvent.addCustomQFilter(QTGenConfigService.getQualificationQFilter(this.getView()));
        }
    }
    /**
     * Runs the checks in order and stops at the first failure, which has already shown its own
     * message. The row is returned only when all of them pass.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        if(StringUtils.equals(source.getKey(), "sure")){
            // check shows field tips for every missing value at once rather than stopping at the
            // first.
            boolean checkResult = this.check();
            if(!checkResult){
                return;
            }

            // The "B" and null arguments are passed as given to the shared item-equality check
            // used by the generation config.
            if(QTGenConfigService.checkAttitemEqual(this.getModel().getDataEntity(), this.getView(), "B", null)){
                return;
            }
            if(this.checkAttItem()){
                return;
            }

            String conditionFilter = this.ruleConditionService.setView(this.getView()).getValue();
            // A true result means a condition has been set: its JSON is then validated and later
            // compared. A false result is treated as "unlimited" in the uniqueness test and in
            // returnData.
            boolean emptyJudge = ExConditionFilterService.emptyConditionJsonDeal(conditionFilter);
            if(emptyJudge){
                boolean conditionCheck = QTGenConfigService.checkConditionJson(conditionFilter, this.getView());
                if(!conditionCheck){
                    return;
                }
            }

            // False means another parent row already has the same attitem with an equivalent
            // condition.
            boolean isEquale = this.dyConditionAndAttiemIsOnly(emptyJudge, conditionFilter);
            if(!isEquale){
                // The message names either the readable condition text or the unlimited text, plus
                // the attitem name.
                String param = "";
                if(emptyJudge){
                    param = ExConditionFilterService.getStrOfSettingCondition(conditionFilter);
                }else{
                    param = ExConditionFilterService.getUnLimitStr();
                }
                getView().showTipNotification(ResManager.loadKDString("当前场景条件下{0}，{1}的已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。", "QTDyGenConfigDetailPlugin_1", "wtc-wtp-formplugin", new Object[]{param, this.getModel().getDataEntity().getString("attitem.name")}));
                return;
            }
            // Passes this view, so the display strings are built from the dialog's own data
            // entity.
            this.returnData(emptyJudge, conditionFilter, this.getView());
        }
    }

    /**
     * Returns true when no other row of the parent's "entryentity" has the same attitem and an
     * equivalent condition. An empty entry list is always unique.
     */
    private boolean dyConditionAndAttiemIsOnly(boolean emptyJudge, String conditionFilter){
        DynamicObjectCollection dynamicObjects = this.getView().getParentView().getModel().getEntryEntity("entryentity");
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return true;
        }
        // When editing an existing row, its "seq" from configdetail identifies that row in the
        // parent so it is not compared with itself.
        JSONObject customObject = (JSONObject)this.getView().getFormShowParameter().getCustomParam("configdetail");

        //转换后条件的数据
        List<List<String>> newConditionStr = splitCondition(conditionFilter);
        for(DynamicObject dy : dynamicObjects){
            if(customObject != null){
                Long seq = customObject.getLong("seq");
                Long newSeq = dy.getLong("seq");
                if(seq.equals(newSeq)){
                    continue;
                }
            }

            Long attitemId = dy.getLong("attitem.id");
            Long newAttitemId = this.getModel().getDataEntity().getLong("attitem.id");
            // Rows with a different attendance item can never clash, whatever their condition.
            if(!attitemId.equals(newAttitemId)){
                continue;
            }
            String conditionStr = dy.getString("conditionfilter");
            // Two rows with the same attitem and neither having a condition are duplicates. A row
            // with a condition is never a duplicate of a new unconditioned one, because that case
            // falls through to the end of the loop.
            if(StringUtils.isEmpty(conditionStr) && !emptyJudge){
                return false;
            }
            //转换后条件的数据
            if(emptyJudge) {
                // An old row with an empty condition parses to an empty list, so it matches only a
                // new condition that also parses to no groups.
                List<List<String>> oldConditionStr = splitCondition(conditionStr);

                // Different numbers of OR-groups cannot be equivalent. Equal counts of zero skip
                // the inner loop and count as equal.
                if(newConditionStr.size()!=oldConditionStr.size()){
                    continue;
                }

                // Each new group must find a matching old group. Example: new [[A,B],[C]] and old
                // [[C],[B,A]] match, because group order and the order of strings inside a group
                // are ignored.
                boolean isEqual = true;
                for (List<String> strs : newConditionStr) {
                    isEqual = isEqualCondition(strs, oldConditionStr);
                    if(!isEqual){
                        break;
                    }
                }
                if (isEqual) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断两组条件是否相等
     * @param strs 新条件
     * @param oldConditionStr 旧条件
     * @return 是否相等
     */
    private boolean isEqualCondition(List<String> strs, List<List<String>> oldConditionStr){
        // Finds an old group with the same size that contains every string of strs; returns true
        // at the first such group. With no old groups the initial true is returned.
        boolean tag = true;
        for (List<String> oldStrs : oldConditionStr) {
            tag = true;
            // Size is compared first, so containment alone is not enough. Both sides have had
            // duplicates removed by splitCondition, which makes size plus containment mean equal
            // content.
            if(oldStrs.size()!=strs.size()){
                tag = false;
                continue;
            }
            for (String str : strs) {
                if(!oldStrs.contains(str)){
                    tag = false;
                    break;
                }
            }
            if(tag){
                return tag;
            }
        }
        return tag;
    }

    /**
     * 根据条件拆分条件、括号、并且关系、或关系等
     * @param conditionFilter 过滤条件
     * @return 所有条件组（每个条件都和其他的条件是并且的关系）
     */
    private List<List<String>> splitCondition(String conditionFilter){
        // The result is a list of OR-alternatives, each a list of strings that must all hold
        // together. A null or empty filter, or one with no conditions, gives an empty list.
        List<List<String>> expressList = new ArrayList<>();
        if(HRStringUtils.isEmpty(conditionFilter)){
            return expressList;
        }

        RuleConditionInfo accessDto = (RuleConditionInfo)WTCSerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);
        //条件
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if(conditionList==null || conditionList.isEmpty()){
            return expressList;
        }
        Map<String,String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        // Each condition becomes param + operator + space + quoted display value, e.g. param P,
        // operator O, value V gives P + O + " \"V\"". The two null-check operators take no value
        // part. Map keys are condition names; the expression list refers to them by name.
        for(ConditionInfo dto : conditionList){
            String part1 = dto.getParam();
            String part2 = dto.getOperators();
            String part3 = " \"" + dto.getDisplayValue() + "\"";
            String str ="";
            if(RuleOperatorEnum.IS_NULL.getValue().equals(dto.getOperators())
                    || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(dto.getOperators())
            ){
                str = part1 + part2;
            }else {
                str = part1 + part2 + part3;
            }
            map.put(dto.getName(), str);
        }
        if(map.isEmpty()){
            return expressList;
        }
        //条件表达式
        List<ConditionExpressInfo> expressInfos = accessDto.getConditionExpressList();
        // Starts with one open group; an "or" connector closes the current group and opens a new
        // one.
        expressList.add(new ArrayList<>());
        List<List<String>> bracketList = new ArrayList<>();
        boolean isBracket = false;
        // Each expression's logical value is the connector after it. Example: n1 "and", n2 "or",
        // n3 with none gives [[s1,s2],[s3]].
        for (ConditionExpressInfo expressInfo : expressInfos) {
            boolean isCloseBracket = false;
            // A left bracket starts a fresh bracketList with one empty sub-group, dropping any
            // earlier bracket data.
            if (expressInfo.getLeftBracket() != null && !HRStringUtils.isEmpty(expressInfo.getLeftBracket()) && "(".equals(expressInfo.getLeftBracket().trim())) {
                bracketList = new ArrayList<>();
                bracketList.add(new ArrayList<>());
                isBracket = true;
            }
            // A right bracket clears isBracket, so an expression carrying both brackets is handled
            // as a close.
            if (expressInfo.getRightBracket() != null && !HRStringUtils.isEmpty(expressInfo.getRightBracket()) && ")".equals(expressInfo.getRightBracket().trim())) {
                isCloseBracket = true;
                isBracket = false;
            }
            if(expressInfo.getLogical() != null && !HRStringUtils.isEmpty(expressInfo.getLogical()) && "or".equals(expressInfo.getLogical().trim())){
                // bracketList is passed by reference; the helpers add to it in place, but their
                // reassignments of the parameter stay local to them.
                this.splitOrCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            }else{
                this.splitAndCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            }
        }

        // Removes repeated strings inside each group, then repeated whole groups, so "A and A"
        // equals "A" and "A or A" equals "A".
        for (List<String> list : expressList) {
            List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
            list.clear();
            list.addAll(conditionStrs);
        }
        expressList = expressList.stream().distinct().collect(Collectors.toList());
        return expressList;
    }

    /**
     *  拆分条件（两个条件之间是并且）
     * @param isBracket 是括号开始
     * @param isCloseBracket 是闭括号
     * @param bracketList 括号内的集合
     * @param expressList 所有条件集合
     * @param conditionStr 条件
     */
    private void splitAndCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList, List<List<String>> expressList, String conditionStr) {
        // Inside a bracket the condition joins the bracket's current sub-group; outside it joins
        // the current top-level group.
        if (isBracket) {
            //括号开始
            bracketList.get(bracketList.size() - 1).add(conditionStr);
        } else if (isCloseBracket) {
            //括号结束
            bracketList.get(bracketList.size() - 1).add(conditionStr);

            // A bracket with no "or" inside is a plain AND, so its conditions are merged straight
            // into the current group.
            if(bracketList.size() == 1){
                expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
            }else {
                // Sub-groups are sorted and ordered by their first string, with duplicates
                // removed, so the same bracketed OR written in another order gives the same JSON
                // text.
                Collections.sort(bracketList.get(bracketList.size() - 1));
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());

                for (List<String> list : bracketList) {
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }
                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                if(bracketList.size() == 1){
                    expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                }else{
                    // A bracket that still holds several OR-alternatives is kept as one JSON
                    // string element, compared as a whole with the strings of the other condition.
                    String str = JSON.toJSONString(bracketList);

                    expressList.get(expressList.size() - 1).add(str);
                }

            }

        } else {
            //解析是否是括号里面的条件/外面的条件
            expressList.get(expressList.size() - 1).add(conditionStr);
        }
    }

    /**
     * 拆分条件（两个条件之间是或者）
     * @param isBracket 是括号开始
     * @param isCloseBracket 是闭括号
     * @param bracketList 括号内的集合
     * @param expressList 所有条件集合
     * @param conditionStr 条件
     */
    private void splitOrCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList,  List<List<String>> expressList, String conditionStr) {
        // Fresh empty list that becomes the next bracket sub-group or the next top-level group.
        List<String> lists = new ArrayList<>();
        // Inside a bracket an "or" ends the current sub-group, sorted so order inside it does not
        // matter, and opens the next one.
        if (isBracket) {
            //括号开始
            List<String> tempList = bracketList.get(bracketList.size() - 1);
            tempList.add(conditionStr);
            Collections.sort(bracketList.get(bracketList.size() - 1));
            bracketList.add(lists);

        } else if (isCloseBracket) {
            //括号结束
            bracketList.get(bracketList.size() - 1).add(conditionStr);

            // Same normalisation as the AND close, and the "or" after the bracket then starts a
            // new top-level group.
            if(bracketList.size() == 1){
                expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                expressList.add(lists);
            }else {
                Collections.sort(bracketList.get(bracketList.size() - 1));
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());

                for (List<String> list : bracketList) {
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }
                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                if(bracketList.size() == 1){
                    expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
                }else{
                    String str = JSON.toJSONString(bracketList);

                    expressList.get(expressList.size() - 1).add(str);
                }
                expressList.add(lists);
            }

        } else {
            //解析是否是括号里面的条件/外面的条件
            expressList.get(expressList.size() - 1).add(conditionStr);
            // Outside brackets an "or" puts this condition in the current group and opens a new
            // group for what follows.
            expressList.add(lists);
        }
    }

    /**
     * 返还值到父页面
     * @param emptyJudge 是否有条件
     * @param conditionFilter 条件（JSON）
     */
    private void returnData(boolean emptyJudge, String conditionFilter, IFormView view){
        // Keys mirror those read back in customObject, except the amount, which is stored under
        // "value".
        HashMap<String,Object> map = Maps.newHashMapWithExpectedSize(16);
        DynamicObject dataEntity = view.getModel().getDataEntity();
        map.put("resultattitem", this.getModel().getValue("resultattitem"));
        map.put("attitem", this.getModel().getValue("attitem"));
        map.put("maxattitem", this.getModel().getValue("maxattitem"));
        map.put("roundrule", this.getModel().getValue("roundrule"));
        // itemvalue is required by check, so the fallback to "value" applies only if that check is
        // bypassed.
        BigDecimal value = this.getModel().getValue("itemvalue") != null ? (BigDecimal)this.getModel().getValue("itemvalue") : (BigDecimal)this.getModel().getValue("value");
        map.put("value", value);
        map.put("percent", this.getModel().getValue("percent"));
        map.put("roundpriority", this.getModel().getValue("roundpriority"));
        map.put("enjoyattitem", this.getModel().getValue("enjoyattitem"));
        map.put("usableattitem", this.getModel().getValue("usableattitem"));
        String unitCode = (String)view.getFormShowParameter().getCustomParam("unit");
        // The display strings are built by the shared service from the data entity and the unit
        // code passed in when the dialog was opened.
        map.put("resultshow", QTGenConfigService.getDyResultStr(dataEntity, unitCode));
        map.put("attitemshow", QTGenConfigService.getDyAttItemStr(dataEntity));
        map.put("qualification", this.getModel().getValue("qualification"));
        // An unlimited condition is returned as null JSON together with the unlimited display
        // text, which is how dyConditionAndAttiemIsOnly later treats the row as unconditioned.
        if(emptyJudge){
            map.put("conditionfiltershow", ExConditionFilterService.getStrOfSettingCondition(conditionFilter));
            map.put("conditionfilter", conditionFilter);
        }else{
            map.put("conditionfiltershow", ExConditionFilterService.getUnLimitStr());
            map.put("conditionfilter", null);
        }

        // The data is returned before close, so the parent receives it in its close callback.
        this.getView().returnDataToParent(map);
        this.getView().close();
    }


    /**
     * 校验（值必填）
     * @return 校验是否通过
     */
    private boolean check() {

        DynamicObject dataEntity = this.getModel().getDataEntity();

        List<String> keyList = this.getCheckColumnList();
        boolean tag = true;
        // Both checks always run, so tips for the listed fields and for itemvalue appear together.
        if (!ExConfigViewService.check(keyList, dataEntity, this.getView())) {
            tag = false;
        }

        // itemvalue is not in getCheckColumnList and gets its own error field tip here.
        if(dataEntity.getBigDecimal("itemvalue")==null){
            FieldTip fieldTip=new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ExKDStringHelper.fillInError());
            fieldTip.setFieldKey("itemvalue");
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            this.getView().showFieldTip(fieldTip);
            tag = false;
        }

        return tag;
    }

    /**
     * Keys required on save; qualification and roundrule are not in the list, so this check allows
     * them to stay empty.
     */
    private List<String> getCheckColumnList() {
        List<String> keyList = Lists.newArrayListWithCapacity(16);
        keyList.add("resultattitem");
        keyList.add("attitem");
        keyList.add("maxattitem");
        keyList.add("roundpriority");
        keyList.add("percent");
        keyList.add("enjoyattitem");
        keyList.add("usableattitem");
        return keyList;
    }
}

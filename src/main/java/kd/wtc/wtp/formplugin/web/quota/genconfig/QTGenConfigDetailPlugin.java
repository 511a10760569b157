/*
 * Backs the dialog for editing one quota generation config entry, opened from a parent form that
 * passes "unit" and "configdetail" as custom parameters. Before binding, it sets which buttons
 * show for the view status, labels the unit, copies the creating organisation from the parent, and
 * loads the passed detail into the model and the condition editor. The four base data lookups are
 * narrowed through QTGenConfigService filters. Clicking "sure" validates the entry, hands a map of
 * values and display strings back to the parent, and closes the dialog. The condition editor is
 * one shared service that is re-bound to this view with setView before each use.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.constants.QTGenConfigConstants;
import kd.wtc.wtp.common.enums.QtTypeUnitEnum;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * 额度生成配置的详情界面
 */
public class QTGenConfigDetailPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, QTGenConfigConstants {


    /**
     * 条件
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("conditionfilterlap");


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Only VIEW counts as read-only here; every other status, such as ADDNEW or EDIT, shows
        // cancel and sure and hides close.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        boolean isView = OperationStatus.VIEW == status;

        // 非查看状态隐藏关闭按钮
        getView().setVisible(isView, new String[]{"close"});
        // 查看状态隐藏取消、确定按钮
        getView().setVisible(!isView, new String[]{"cancel", "sure"});
        // 单位
        String unit = (String) this.getView().getFormShowParameter().getCustomParam("unit");
        // 单位的显示
        Label unitLabel = (Label) this.getView().getControl("unit");
        // The raw unit code from the parent is turned into its display text by QtTypeUnitEnum; it
        // is also used again in returnData to build the result text.
        unitLabel.setText(QtTypeUnitEnum.getRetDesc(unit));

        // 创建组织
        IFormView parentView = this.getView().getParentView();
        // Without a parent view the createorg field keeps whatever it already holds.
        if (parentView != null) {
            this.getModel().setValue("createorg", parentView.getModel().getValue("createorg"));
        }

        JSONObject customObject = (JSONObject) getView().getFormShowParameter().getCustomParam("configdetail");
        // Attendance items are filled before the passed detail is applied, so values from
        // configdetail are written after whatever fillSomeAttItem sets.
        QTGenConfigService.fillSomeAttItem(this.getView(), this.getModel());
        // When no configdetail is passed, the dialog opens with only the defaults set above.
        if (customObject != null) {
            customObject(customObject);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // The condition editor becomes read-only only when the parent is the wtp_qtgenconfig form
        // and WTCHisService reports that form as locked; other parents leave it editable.
        if (HRStringUtils.equals("wtp_qtgenconfig", parentView.getFormShowParameter().getFormId()) && WTCHisService.isLock(parentView)) {
            this.ruleConditionService.setView(this.getView()).setPageState("VIEW");
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // The condition panel starts collapsed unless the passed detail has a real condition,
        // meaning one that is non-empty and not the "unlimited" text.
        Container conFlex = (Container) this.getView().getControl("confitionflex");
        if (conFlex != null) {
            JSONObject customObject = (JSONObject) getView().getFormShowParameter().getCustomParam("configdetail");
            boolean isCollapse = true;
            if (customObject != null) {
                String condition = customObject.getString("conditionfilter");
                boolean haveCondition = HRStringUtils.isNotEmpty(condition) && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
                isCollapse = !haveCondition;
            }
            conFlex.setCollapse(isCollapse);
        }
    }

    /**
     * 处理配置的结果
     *
     * @param customObject 配置详情
     */
    private void customObject(JSONObject customObject) {
        // Each base data field is taken from a nested JSON object's "id". A missing object writes
        // null, which clears the field.
        JSONObject resultAttItem = customObject.getJSONObject("resultattitem");
        this.getModel().setValue("resultattitem", resultAttItem != null ? resultAttItem.getLong("id") : null);

        // "itemvalue" is preferred, with "value" as the fallback. The map built by returnData
        // stores the amount under "value", so a detail that came back from this dialog still loads
        // its amount when reopened.
        BigDecimal value = customObject.getBigDecimal("itemvalue") != null ? customObject.getBigDecimal("itemvalue") : customObject.getBigDecimal("value");
        this.getModel().setValue("itemvalue", value);

        JSONObject usableAttItem = customObject.getJSONObject("usableattitem");
        this.getModel().setValue("usableattitem", usableAttItem != null ? usableAttItem.getLong("id") : null);

        JSONObject enjoyAttItem = customObject.getJSONObject("enjoyattitem");
        this.getModel().setValue("enjoyattitem", enjoyAttItem != null ? enjoyAttItem.getLong("id") : null);

        JSONObject roundRule = customObject.getJSONObject("roundrule");
        this.getModel().setValue("roundrule", roundRule != null ? roundRule.getLong("id") : null);

        JSONObject qualification = customObject.getJSONObject("qualification");
        this.getModel().setValue("qualification", qualification != null ? qualification.getLong("id") : null);

        String condition = customObject.getString("conditionfilter");
        boolean haveCondition = HRStringUtils.isNotEmpty(condition) && !HRStringUtils.equals(condition, ExConditionFilterService.getUnLimitStr());
        // An empty condition or the "unlimited" text leaves the condition editor untouched.
        if (haveCondition) {
            // 替换文本map
            Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(16);
            // Keys and values both include their double quotes, and the map is handed to the
            // service before setValue loads the condition string.
            replaceMap.put("\"companyage\"", "\"CT_1300_S.hrpi_pernontsprop.entservicelen\"");
            replaceMap.put("\"age\"", "\"CT_1300_S.hrpi_pernontsprop.age\"");
            replaceMap.put("\"workage\"", "\"CT_1300_S.hrpi_pernontsprop.servicelen\"");
            this.ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);
            this.ruleConditionService.setView(this.getView()).setValue(condition);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only delegates to the base plugin; no field here reacts to changes.
        super.propertyChanged(args);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // The sure button routes to click; the four lookup fields route to beforeF7Select so their
        // selection lists get filtered.
        Button button = (Button) this.getView().getControl("sure");
        if (button != null) {
            button.addClickListener(this);
        }

        BasedataEdit attItem = (BasedataEdit) this.getView().getControl("resultattitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }

        BasedataEdit enjoyAttItem = (BasedataEdit) this.getView().getControl("enjoyattitem");
        if (enjoyAttItem != null) {
            enjoyAttItem.addBeforeF7SelectListener(this);
        }

        BasedataEdit qulification = (BasedataEdit) this.getView().getControl("qualification");
        if (qulification != null) {
            qulification.addBeforeF7SelectListener(this);
        }

        BasedataEdit usableAttItem = (BasedataEdit) this.getView().getControl("usableattitem");
        if (usableAttItem != null) {
            usableAttItem.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The three attendance item lookups share one filter, qualification has its own, and any
        // other key is left unfiltered.
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        if (StringUtils.equalsAny(key, "resultattitem", "enjoyattitem", "usableattitem")) {
            beforeF7SelectEvent.addCustomQFilter(QTGenConfigService.getAttItemQFilter(this.getView()));
        } else if (StringUtils.equals(key, "qualification")) {
            beforeF7SelectEvent.addCustomQFilter(QTGenConfigService.getQualificationQFilter(this.getView()));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), "sure")) {
            // 除了条件其他的考勤项目校验
            boolean checkResult = this.check();
            if (!checkResult) {
                return;
            }

            // 考勤项目相等不能设置
            if (QTGenConfigService.checkAttitemEqual(this.getModel().getDataEntity(), this.getView(), "A", null)) {
                return;
            }

            String conditionFilter = this.ruleConditionService.setView(this.getView()).getValue();
            // A true result means a condition was actually set. Only then is its JSON validated;
            // an unset condition skips validation and is returned as unlimited.
            boolean emptyJudge = ExConditionFilterService.emptyConditionJsonDeal(conditionFilter);
            if (emptyJudge) {
                boolean conditionCheck = QTGenConfigService.checkConditionJson(conditionFilter, this.getView());
                if (!conditionCheck) {
                    return;
                }
            }

            this.returnData(emptyJudge, conditionFilter, this.getView());
        }
    }

    private void returnData(boolean emptyJudge, String conditionFilter, IFormView view) {
        // The map's keys are what the parent reads back. A condition is stored together with its
        // display text, and an unset one is stored as null with the "unlimited" text.
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(16);

        DynamicObject dataEntity = view.getModel().getDataEntity();

        if (emptyJudge) {
            // 判断如果配置的条件不是为空,就进行条件的保存
            map.put("conditionfiltershow", ExConditionFilterService.getStrOfSettingCondition(conditionFilter));
            map.put("conditionfilter", conditionFilter);
        } else {
            // 判断如果配置的条件是为空,就进行以下的逻辑
            map.put("conditionfiltershow", ExConditionFilterService.getUnLimitStr());
            map.put("conditionfilter", null);
        }
        // 额度结果的考勤项,可享受项目,可用项目,舍入规则
        map.put("resultattitem", this.getModel().getValue("resultattitem"));
        map.put("enjoyattitem", this.getModel().getValue("enjoyattitem"));
        map.put("usableattitem", this.getModel().getValue("usableattitem"));
        map.put("roundrule", this.getModel().getValue("roundrule"));

        // Falls back on the model's "value" property when itemvalue is null.
        BigDecimal value = this.getModel().getValue("itemvalue") != null ? (BigDecimal) this.getModel().getValue("itemvalue") : (BigDecimal) this.getModel().getValue("value");
        map.put("value", value);
        String unitCode = (String) view.getFormShowParameter().getCustomParam("unit");
        // The display strings are derived from the current data entity, so they reflect the values
        // written into the map above.
        map.put("resultshow", QTGenConfigService.getResultStr(dataEntity, unitCode));
        map.put("attitemshow", QTGenConfigService.getAttItemStr(dataEntity));
        map.put("qualification", this.getModel().getValue("qualification"));

        // Data is handed to the parent before the dialog is closed.
        this.getView().returnDataToParent(map);

        this.getView().close();
    }

    /**
     * 设置方案界面的检验
     */
    private boolean check() {
        // Both checks always run without stopping early, so missing attendance items and a missing
        // amount are flagged together. Example: an empty result item plus an empty amount shows
        // two field tips and returns false.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        List<String> keyList = this.getCheckColumnList();
        boolean tag = true;
        if (!ExConfigViewService.check(keyList, dataEntity, this.getView())) {
            tag = false;
        }
        // A zero amount passes; only null is reported, as a scope-type error tip on itemvalue.
        if (dataEntity.getBigDecimal("itemvalue") == null) {
            FieldTip fieldTip = new FieldTip();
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

    private List<String> getCheckColumnList() {
        // Only the three attendance item fields are required here; roundrule and qualification may
        // be left empty.
        List<String> keyList = Lists.newArrayListWithCapacity(16);
        keyList.add("resultattitem");
        keyList.add("enjoyattitem");
        keyList.add("usableattitem");
        return keyList;
    }

}

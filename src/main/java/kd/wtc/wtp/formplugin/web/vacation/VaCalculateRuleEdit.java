/*
 * Edits one vacation calculation rule in a dialog opened from a parent form. On open it copies the
 * "singleInfo" custom parameter into the model, and after a successful save it returns every model
 * property to the parent. Choosing a vacation type fills default attendance items from static
 * lookup tables keyed by vacation type. The base setting's timecalctype then chooses between the
 * shift table and the calendar table. Before save, the checks run in a fixed order and later ones
 * skip once the event is cancelled. A "bar_change" page-cache flag is reset after binding and set
 * on any property change, and it is handed back to the parent.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataVacationType;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

public class VaCalculateRuleEdit extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Default "vaitem" per vacation type; it has the same nine keys as RESULT_MAP, so any type
     * found here in propertyChanged also has a result item.
     */
    private static final Map<Long, Long> VATYPE_MAP = new HashMap<>();

    /**
     * Default "resultitem" per vacation type, read together with VATYPE_MAP when the vacation type
     * changes.
     */
    private static final Map<Long, Long> RESULT_MAP;

    /**
     * Items used when the base setting's timecalctype is "A"; covers five types, and any other
     * type yields null, which clears the time items.
     */
    private static final Map<Long, Long> VATYPE_SHIFT_MAP;

    /**
     * Items used when timecalctype is "B"; its four keys share none with VATYPE_SHIFT_MAP, so each
     * type has a default under at most one calculation type.
     */
    private static final Map<Long, Long> VATYPE_DAY_MAP;
    /**
     * Keys of the basedata fields that registerListener hooks for F7 selection; beforeF7Select
     * ignores any other key.
     */
    private static final Set<String> PROPERTY_SET;
    static {
        VATYPE_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1010_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1030_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1020_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1040_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1050_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1070_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1060_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1080_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1250_S);

        RESULT_MAP = new HashMap<>();
        RESULT_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1170_S);
        RESULT_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1190_S);
        RESULT_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1180_S);
        RESULT_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1200_S);
        RESULT_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1210_S);
        RESULT_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1230_S);
        RESULT_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1220_S);
        RESULT_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1240_S);
        RESULT_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1270_S);

        VATYPE_SHIFT_MAP = Maps.newHashMap();
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1280_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1300_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1290_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1310_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1360_S);

        VATYPE_DAY_MAP = Maps.newHashMap();
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1320_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1340_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1330_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1350_S);

        PROPERTY_SET = new HashSet<>(16);
        PROPERTY_SET.add("vabasesetid");
        PROPERTY_SET.add("vachangesetid");
        PROPERTY_SET.add("vaitem");
        PROPERTY_SET.add("roundruleitem");
        PROPERTY_SET.add("resultitem");
        PROPERTY_SET.add("deductrule");
    }

    /**
     * 校验失败时提示错误信息并取消操作，返回是否校验通过
     */
    private static boolean showErrorNotification(final IFormView view, final BeforeDoOperationEventArgs args, final RuleValidateInfo info) {
        // Cancels args only when it is non-null, so callers can also use this method just to show
        // the message. The return value lets validateJSON store the condition only when it passed.
        if (!info.isSuccess()) {
            List<String> msgList = info.getMsgList();
            if (args != null) {
                args.setCancel(true);
            }
            String limitScope = ResManager.loadKDString("\u9650\u5b9a\u6761\u4ef6\uff1a", "AttCalculrulePlugin_2", "wtc-wtp-formplugin", new Object[0]);
            view.showTipNotification(limitScope + String.join(",", msgList));
        }
        return info.isSuccess();
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Each non-null entry of singleInfo is written to the model property of the same name;
        // entries with no matching property are skipped.
        JSONObject jsonObject = new JSONObject(this.getView().getFormShowParameter().getCustomParams());
        if (jsonObject != null && jsonObject.containsKey("singleInfo")) {
            JSONObject info = jsonObject.getJSONObject("singleInfo");
            if (info != null) {
                Iterator it = info.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object obj = info.get(key);
                    if (obj != null) {
                        if (this.getModel().getProperty(key) != null) {
                            this.getModel().setValue(key, obj);
                        }
                    }
                }
                String dataStatus = jsonObject.getString("datastatus");
                String isEditRow = jsonObject.getString("editrow");
                // When an existing row is edited, the vacation type is locked unless datastatus is
                // "-3", because the parent's duplicate-type list depends on it.
                if (Objects.equals(isEditRow, "editrow") && !"-3".equals(dataStatus)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"vatype"});
                }
                // Loads the saved daterange JSON into the date-range condition control, so the
                // user sees the stored condition.
                TargetCondition dateRangeTargetCondition = (TargetCondition) this.getView().getControl("daterangtargetconditionap");
                dateRangeTargetCondition.setValue((String) this.getModel().getValue("daterange"));
            }
        }
        ((BasedataEdit) getControl("roundruleitem"))
                .setMustInput(this.getModel().getDataEntity().getDynamicObject("roundrule") != null);
        boolean isQuota = this.getModel().getDataEntity().getBoolean("isquota");
        ((BasedataEdit) getControl("deductrule")).setMustInput(isQuota);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The scope condition control is filled from limitscope here, after binding, and the page
        // is refreshed to show it.
        this.getTargetCondition().setValue((String) this.getModel().getValue("limitscope"));
        this.getView().updateView("targetconditionap");
        // Reset after binding so that only later edits mark the rule as changed for the parent.
        this.getPageCache().put("bar_change", Boolean.FALSE.toString());
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        //过滤范围
        for (String sign : PROPERTY_SET) {
            ((BasedataEdit) this.getView().getControl(sign)).addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Handles all six registered fields; the item-type filter applies only to the three
        // attendance-item fields.
        String key = ((Control) event.getSource()).getKey();
        if (!PROPERTY_SET.contains(key)) {
            return;
        }
        if (StringUtils.equalsAny(key, "vaitem", "roundruleitem", "resultitem")) {
            QFilter qFilter;
            // resultitem allows duration items that are either saved with a detail or detail-sum
            // item type, or not saved at all: duration AND ((saved AND type) OR not saved).
            if (StringUtils.equals(key, "resultitem")) {
                qFilter = AttItemFilterHelper.dataTypeFilter(
                        Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal)).and(AttItemFilterHelper.issaveQFilter(true)
                        .and(AttItemFilterHelper.itemtypeQFilter(
                                new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}))
                        .or(AttItemFilterHelper.issaveQFilter(false)));
            } else {
                // vaitem and roundruleitem allow only saved duration items of the detail or
                // detail-sum type.
                qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(AttItemFilterHelper.issaveQFilter(true))
                        .and(AttItemFilterHelper.itemtypeQFilter(new String[] {AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            }
            event.addCustomQFilter(qFilter);
        }
        // Every field in PROPERTY_SET is also limited to records whose firstbsed is not later than
        // the parent's bsed. Without a parent view, no date limit is added.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null){
            Date bsed = parentView.getModel().getDataEntity().getDate("bsed");
            QFilter filter = new QFilter("firstbsed", "<=", bsed);
            event.addCustomQFilter(filter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // Only the "save" operation is checked; other operations pass through unchanged.
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            if ("save".equals(operateKey)) {
                // A missing timebyshiftitem cancels the save and returns before any other check
                // runs.
                if (this.getModel().getValue("timebyshiftitem") == null) {
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("\u8bf7\u586b\u5199\u201c\u73ed\u6b21/\u65e5\u5386\u5929\u8f6c\u6362\u65f6\u957f\u201d\u3002", "VaCalculateRuleEdit_2", "wtc-wtp-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // validateJSON and validateVaType each return at once if the event is already
                // cancelled, and the deduct-rule check runs only when nothing failed yet.
                validateJSON(evt);
                validateVaType(evt);
                if (!evt.isCancel()) {
                    evt.setCancel(!validateDeductRule());
                }
                // setQuotaValues and validateUnitTimes run even when the save was cancelled above.
                this.setQuotaValues();
                validateUnitTimes();
            }
        }

    }

    /**
     * 特殊假和定额假的校验
     */
    private boolean validateDeductRule() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Fails only when all three hold: the base setting is a special holiday, a deduct rule is
        // chosen (id not 0), and isquota is on.
        if (dataEntity.getBoolean("vabasesetid.isspecialholiday")
                && dataEntity.getLong("deductrule.id") != 0
                && dataEntity.getBoolean("isquota")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("\u5b9a\u989d\u5047\u4e0d\u80fd\u4e3a\u7279\u6b8a\u5047\uff0c\u8bf7\u8c03\u6574\u3002", "VaCalculateRuleEdit_1", "wtc-wtp-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Rejects the save when the chosen vacation type already has a rule in the parent, using the
     * pk list passed in singleInfo.vatypeset.
     */
    private void validateVaType(BeforeDoOperationEventArgs evt) {
        if (evt.isCancel()) {
            return;
        }
        JSONObject obj = new JSONObject(this.getView().getFormShowParameter().getCustomParams());
        JSONObject info = obj.getJSONObject("singleInfo");
        if (info != null && info.containsKey("vatypeset")) {
            JSONArray jsonArray = info.getJSONArray("vatypeset");
            if (jsonArray == null) {
                return;
            }
            // Without a chosen vacation type, or without the list, there is nothing to compare and
            // the save goes on.
            DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("vatype");
            if (dy == null) {
                return;
            }
            for (Object value : jsonArray) {
                // The message and the cancel are applied for each matching list entry.
                if (dy.getPkValue().equals(value)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("\u5df2\u5b58\u5728\u8be5\u4f11\u5047\u7c7b\u578b\u7684\u89c4\u5219\u3002", "VaCalculateRuleEdit_0", "wtc-wtp-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
            }
        }

    }

    private void validateJSON(BeforeDoOperationEventArgs evt) {
        if (evt.isCancel()) {
            return;
        }
        String conditionJson = this.getTargetCondition().getValue();
        // A condition counts as empty when the JSON is blank or when its parsed expression string
        // is empty; an empty condition clears both calculdes and limitscope.
        boolean isEmpty = HRStringUtils.isEmpty(conditionJson);
        if (!isEmpty) {
            RuleConditionInfo ruleConditionInfo = (RuleConditionInfo) SerializationUtils
                    .fromJsonString(conditionJson, RuleConditionInfo.class);
            isEmpty = StringUtils.isEmpty(ruleConditionInfo.getConditionExpressStr());
        }
        if (!isEmpty) {
            // A non-empty scope is validated with the flag true; only on success are the preview
            // text and the JSON stored on the model.
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
            if (showErrorNotification(this.getView(), evt, info)) {
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(conditionJson);
                this.getModel().setValue("calculdes", conditionPreviewStr);
                this.getModel().setValue("limitscope", conditionJson);
            }
        } else {
            this.getModel().setValue("calculdes", null);
            this.getModel().setValue("limitscope", null);
        }

        String shiftConditionJson = ((TargetCondition) this.getView().getControl("daterangtargetconditionap")).getValue();
        // A date range containing "is_or_isSub" is rejected with the grade error before it is
        // validated.
        if (shiftConditionJson != null && shiftConditionJson.contains("is_or_isSub")) {
            this.getView().showTipNotification(ExKDStringHelper.gradeError());
            evt.setCancel(true);
            return;
        }
        // The date range is validated with the flag false. On success its preview goes to
        // calculname and its JSON to daterange; on failure the messages are joined with commas.
        RuleValidateInfo info = RuleValidateUtil.validCondition(shiftConditionJson, false);

        if (info.isSuccess()) {
            TargetCondition targetCondition = (TargetCondition) this.getView().getControl("daterangtargetconditionap");
            String conditionJson2 = targetCondition.getValue();
            this.getModel().setValue("calculname", RulePreviewUtil.getConditionPreviewStr(conditionJson2));
            this.getModel().setValue("daterange", conditionJson2);
        } else {
            evt.setCancel(true);
            this.getView().showTipNotification(String.join(",", info.getMsgList()));
            return;
        }
        // The scope control is checked for "is_or_isSub" last, after limitscope may already have
        // been written.
        String value = ((TargetCondition) this.getView().getControl("targetconditionap")).getValue();
        if (!HRStringUtils.isEmpty(value)) {
            if (value.contains("is_or_isSub")) {
                this.getView().showTipNotification(ExKDStringHelper.gradeError());
                evt.setCancel(true);
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getSource() instanceof AbstractOperate) {
            if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                if ("save".equals(args.getOperateKey())) {
                    Map<String, Object> returnData = new HashMap<>(16);
                    DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
                    for (IDataEntityProperty property : properties) {
                        returnData.putIfAbsent(property.getName(), this.getModel().getValue(property.getName()));
                        if (StringUtils.equals(property.getName(), "daterange")) {
                            // daterange is also sent under the key "daterangecondition".
                            returnData.putIfAbsent("daterangecondition", this.getModel().getValue(property.getName()));
                        }
                    }
                    // bar_change and the rowIndex custom parameter are sent along with the
                    // property values, next to the row data the parent receives.
                    returnData.put("bar_change", this.getPageCache().get("bar_change"));
                    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                    Integer rowIndex = (Integer) formShowParameter.getCustomParam("rowIndex");
                    returnData.put("rowIndex", rowIndex);
                    this.getView().returnDataToParent(returnData);
                    // The parent view's pending actions are sent before this dialog closes, so the
                    // parent's changes reach the client.
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().close();
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first entry of the change set is read. Any change, including one made by code,
        // sets bar_change to true.
        String name = args.getProperty().getName();
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        Object newValue = args.getChangeSet()[0].getNewValue();
        this.getPageCache().put("bar_change", Boolean.TRUE.toString());
        switch (name) {
            case "vatype":
                // A null type becomes 0, which is no map key, so the defaults stay as they are.
                // Example: PD_1010_S sets vaitem to PD_LE_1010_S and resultitem to PD_LE_1170_S,
                // then refreshes the time items.
                DynamicObject dy = (DynamicObject) newValue;
                Long value = (long) 0;
                if (dy != null) {
                    value = (Long) dy.getPkValue();
                }
                boolean containsKey = VATYPE_MAP.containsKey(value);
                if (containsKey) {
                    getModel().setValue("vaitem", VATYPE_MAP.get(value));
                    getModel().setValue("resultitem", RESULT_MAP.get(value));
                    setShiftCalendarAttItems();
                }
                break;
            case "ruledate":
                // The date is pushed into the scope condition control and the field is then
                // cleared; a null ruledate does nothing.
                Date ruledate = (Date) this.getModel().getValue("ruledate");
                if (ruledate != null) {
                    this.updateCustomControlDate(ruledate);
                }
                break;
            case "roundrule":
                // Removing the round rule also clears roundruleitem and makes it optional;
                // choosing a round rule makes roundruleitem required.
                boolean roundRuleIsNotNull = this.getModel().getDataEntity().getDynamicObject("roundrule") != null;
                if (!roundRuleIsNotNull) {
                    this.getModel().setValue("roundruleitem", null);
                }
                ((BasedataEdit) getControl("roundruleitem")).setMustInput(roundRuleIsNotNull);
                break;
            case "vabasesetid":
                // Here the check only shows its tip; it does not block anything until save.
                this.validateDeductRule();
                this.setShiftCalendarAttItems();
                validateUnitTimes();
                break;
            case "isquota":
                boolean isQuota = this.getModel().getDataEntity().getBoolean("isquota");
                // 非定额假时取消isdisposable
                if (!isQuota) {
                    this.getModel().setValue("isdisposable", Boolean.FALSE);
                }
                ((BasedataEdit) getControl("deductrule")).setMustInput(isQuota);
                break;
            case "deductrule":
                if (newValue == null) {
                    // When the deduct rule is cleared, isnonquotaapply is turned on. If isquota is
                    // on, setQuotaValues turns it off again on save.
                    this.getModel().getDataEntity().set("isnonquotaapply", true);
                }
                break;
            case "timebyshiftitem":
                // Keeps timebydayitem equal to timebyshiftitem, the same pairing
                // setShiftCalendarAttItems uses.
                this.getModel().getDataEntity().set("timebydayitem", newValue);
                break;
            default:
                break;
        }
    }

    /**
     * Only informs the user and never cancels. Example: with isapplyspan on and a deduct rule
     * whose lowerlimit is 0.5, the OK box appears; a lowerlimit of 0 or null shows nothing.
     */
    private void validateUnitTimes() {
        DynamicObject vaBaseSet = this.getModel().getDataEntity().getDynamicObject("vabasesetid");
        DynamicObject deductRule = this.getModel().getDataEntity().getDynamicObject("deductrule");
        if (vaBaseSet == null) {
            return;
        }
        if (!vaBaseSet.getBoolean("isapplyspan")) {
            return;
        }
        if (deductRule == null) {
            return;
        }
        if (deductRule.getBigDecimal("lowerlimit") == null) {
            return;
        }
        if(BigDecimal.ZERO.compareTo(deductRule.getBigDecimal("lowerlimit")) != 0){
            this.getView().showConfirm(ResManager.loadKDString("\u4f11\u5047\u57fa\u7840\u914d\u7f6e\u548c\u5b9a\u989d\u6263\u51cf\u89c4\u5219\u90fd\u8bbe\u7f6e\u4e86\u5355\u4f4d\u65f6\u957f\uff0c\u7cfb\u7edf\u5c06\u6309\u5b9a\u989d\u6263\u51cf\u89c4\u5219\u7684\u5355\u4f4d\u65f6\u957f\u8fdb\u884c\u6821\u9a8c\u3002", "VaCalculateRuleEdit_4", "wtc-wtp-formplugin", new Object[0]), MessageBoxOptions.OK);
        }
    }

    /**
     * The date is sent as "yyyy-MM-dd".
     */
    private void updateCustomControlDate(Date ruleDate) {
        //更新动态控件当前日期，设置值后清除该属性
        this.getTargetCondition().setDate(HRDateTimeUtils.format(ruleDate, "yyyy-MM-dd"));
        this.getModel().setValue("ruledate", null);
    }

    private TargetCondition getTargetCondition() {
        return (TargetCondition) this.getView().getControl("targetconditionap");
    }


    private void setShiftCalendarAttItems() {
        // The values are written in init mode, so the shift field is refreshed explicitly with
        // updateView at the end.
        this.getModel().beginInit();
        DynamicObject vaBaseSet = this.getModel().getDataEntity().getDynamicObject("vabasesetid");
        if (vaBaseSet != null) {
            String timeCalcType = vaBaseSet.getString("timecalctype");
            // timecalctype "A" reads VATYPE_SHIFT_MAP and "B" reads VATYPE_DAY_MAP. Any other
            // value leaves typeAId null and clears both items. Example: "A" with PD_1050_S finds
            // no entry and gives null.
            boolean byShift = "A".equals(timeCalcType);
            boolean byCalendar = "B".equals(timeCalcType);

            // With no vacation type the id is 0, which no map holds, so both items are cleared.
            long vaTypeId = this.getModel().getDataEntity().getLong("vatype.id");
            Long typeAId = null;
            if (byShift) {
                typeAId = VATYPE_SHIFT_MAP.get(vaTypeId);
            } else if (byCalendar) {
                typeAId = VATYPE_DAY_MAP.get(vaTypeId);
            }
            this.getModel().setValue("timebyshiftitem", typeAId);
            this.getModel().setValue("timebydayitem", typeAId);
        }
        this.getModel().endInit();
        this.getView().updateView("timebyshiftitem");
    }

    /**
     * 按是否定额假调整相关开关
     */
    private void setQuotaValues() {
        // Runs on every save attempt and adjusts the switches that depend on isquota, taking
        // deductrule.id 0 to mean no deduct rule.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isQuota = dataEntity.getBoolean("isquota");
        long deductRuleId = dataEntity.getLong("deductrule.id");
        if (!isQuota) {
            // 非定额假且未设置定额扣减规则时，取消issplit
            if (deductRuleId == 0) {
                this.getModel().setValue("issplit", Boolean.FALSE);
            }
            // A non-quota rule can never be disposable; issplit is cleared only when no deduct
            // rule is set either.
            this.getModel().setValue("isdisposable", Boolean.FALSE);
        } else {
            // 定额假，则非定额假申请不允许
            this.getModel().setValue("isnonquotaapply", Boolean.FALSE);
        }
    }
}

/*
 * Edits one rule row in a dialog opened from a parent rule form, then returns the row to that
 * parent. The dialog takes an optional saved row in the "exruledetailview" custom parameter and a
 * "createorg" id. It also reads the parent model's "bsed" date and "ruleentryentity" rows to
 * narrow the attendance-item pickers. Field changes keep the unit fields and the visible
 * appoint-value control in step with the chosen items and deal type. Pressing sure runs the
 * validations in a fixed order, and the first failure stops the save. Only when every check passes
 * is a map of the row's fields sent to the parent and the dialog closed.
 */
package kd.wtc.wtp.formplugin.web.ex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.model.ex.ExAtteItemVo;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtp.business.ex.ExRuleService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * 规则明细弹框
 */
public class ExRuleDetailPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * 按钮的标识
     */
    private final static String BUTTON_CLOSE = "close";
    /**
     * Key of the cancel button. beforeBindData shows it together with "sure" only when the parent
     * is not locked, and shows "close" in their place when it is.
     */
    private final static String BUTTON_CANCEL = "cancel";
    private final static String BUTTON_SURE = "sure";
    /**
     * SUMLABELAP and LABELAP are the two alternative labels over the item field: the sum label
     * when more than one item is chosen, the single label otherwise. Exactly one of them is
     * visible at a time.
     */
    private final static String SUMLABELAP = "sumlabelap";
    private final static String LABELAP = "labelap";

    /**
     * Label and unit selector for the appointed value; dealType shows them only for deal type "B".
     */
    private final static String APPOINTLABELAP = "appointlabelap";
    private final static String APPOINTUNIT = "appointunit";


    /**
     * The "createorg" custom parameter arrives as a String and is parsed into a Long before it is
     * stored on the new record.
     */
    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        String createOrgId = (String) getView().getFormShowParameter().getCustomParam("createorg");
        getModel().setValue("createorg", Long.valueOf(createOrgId));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // A locked parent makes the dialog read-only in practice, because only the close button
        // stays visible and the save path through "sure" cannot be reached.
        boolean lock = WTCHisService.isLock(this.getView().getParentView());
        this.getView().setVisible(lock, new String[]{BUTTON_CLOSE});
        this.getView().setVisible(!lock, new String[]{BUTTON_CANCEL, BUTTON_SURE});
        JSONObject customObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("exruledetailview");
        // A saved row is restored field by field. Without one, the dialog starts with the
        // single-item label and deal type "B" with a null unit, which puts dealType in its minute
        // branch.
        if (customObject != null) {
            this.customObject(customObject);
        } else {
            this.dealLabel(0);
            this.dealType("B", null);
        }
        // Attaches help tips to the label controls. The item and maximum labels take their tips
        // from the "wtp_exrule" entity, while the deal-type tip uses the overload without an
        // entity key.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("attitemlabelap", "attitem");
        map.put("valueslabelap", "values");
        ExConfigViewService.setTips(map, this.getView(), "wtp_exrule");
        Map<String, String> typeMap = Maps.newHashMapWithExpectedSize(1);
        typeMap.put("dealtypelabelap", "dealmethod");
        ExConfigViewService.setTips(typeMap, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String changeKey = args.getProperty().getName();
        if (HRStringUtils.equals("dealtype", changeKey) || HRStringUtils.equals(APPOINTUNIT, changeKey)) {
            // String.valueOf turns a null unit into the text "null". No unit branch in dealType
            // matches that text, so it falls through to the minute control.
            String dealType = String.valueOf(getModel().getValue("dealtype"));
            String appointUnit = String.valueOf(getModel().getValue(APPOINTUNIT));
            this.dealType(dealType, appointUnit);
            // Deal type "A" has no appointed value, so "appointvalue" is reset to 0 and no stale
            // number is carried over from an earlier "B" choice.
            if (StringUtils.equals(dealType, "A")){
                getModel().setValue("appointvalue",0);
            }
        } else if (HRStringUtils.equals("attitem", changeKey)) {
            this.propertyChangedOfAttItem();
        }

    }

    /**
     * Both item pickers ("attitem" and "attitem1") and the result-item picker route to
     * beforeF7Select. The sure button routes to click.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) this.getView().getControl("attitem");
        if (mulBasedataEdit != null) {
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit mulBasedataEdit2 = (MulBasedataEdit) this.getView().getControl("attitem1");
        if (mulBasedataEdit2 != null) {
            mulBasedataEdit2.addBeforeF7SelectListener(this);
        }
        Button button = (Button) this.getView().getControl(BUTTON_SURE);
        if (button != null) {
            button.addClickListener(this);
        }
        BasedataEdit periodFilter = (BasedataEdit) this.getView().getControl("resattitem");
        if (periodFilter != null) {
            periodFilter.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both item pickers get the same item filter. The result-item picker only excludes items
        // whose datatype is "0".
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("attitem", key) || HRStringUtils.equals("attitem1", key)) {
            String sourceMethod = beforeF7SelectEvent.getSourceMethod();
            // When the shared check fails, the method returns without adding any filter and
            // without setting any parameters on the picker.
            boolean check = ExCommonViewService.checkBeSdBeforeF7SelectWithSubPage(this.getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            QFilter qFilter = getItemQFilter();
            // A type-ahead lookup ("getLookUpList") needs only the filter. The full picker also
            // receives the items already used in the parent's rule rows and the parent's "bsed"
            // date as custom parameters.
            if (HRStringUtils.equals("getLookUpList", sourceMethod)) {
                beforeF7SelectEvent.addCustomQFilter(qFilter);
                return;
            }
            List<ExAtteItemVo> paramList = this.resourceExAttItem();
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("attItems", paramList);
            Date bsed = (Date) this.getView().getParentView().getModel().getValue("bsed");
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("bsed", bsed);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if (HRStringUtils.equals("resattitem", key)) {
            boolean check = ExCommonViewService.checkBeSdBeforeF7SelectWithSubPage(this.getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            beforeF7SelectEvent.addCustomQFilter(new QFilter("datatype", "!=", "0"));
        }
    }

    /**
     * 弹窗关闭回调事件
     *
     * @param closedCallBackEvent
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only returns tagged "callBackEvent" are handled. Any other action id is passed to the
        // base class and otherwise ignored.
        String callBack = closedCallBackEvent.getActionId();
        if (StringUtils.equals("callBackEvent", callBack)) {
            ListSelectedRowCollection response = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // 处理选中的考勤项目
            this.dealWithResultItem(response);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), BUTTON_SURE)) {
            DynamicObject dataEntity = getModel().getDataEntity();
            String dealType = dataEntity.getString("dealtype");
            // Deal type "B" means an appointed value must be validated and returned; every other
            // deal type returns a zero appointed value in the "minute" unit.
            boolean isAppoint = HRStringUtils.equals("B", dealType);
            List<String> keyList = this.getCheckColumnList(dataEntity, isAppoint);
            // The checks run in a fixed order: required fields, the lower value, a result item
            // equal to the single source item, the appointed value, and finally the maximum. The
            // first failure shows its message and returns before anything is sent to the parent.
            if (!ExConfigViewService.check(keyList, dataEntity, this.getView())) {
                return;
            }
            // 86400 is the upper bound shared by the lower value ("value") and the maximum
            // ("values"). Both must lie in the range 0 to 86400.
            BigDecimal maxBigDecimal = new BigDecimal(String.valueOf(86400));
            BigDecimal cur = dataEntity.getBigDecimal("value");
            if (!this.checkCurValue(dataEntity, cur, maxBigDecimal)) {
                return;
            }
            if (this.hasSameAttitem()){
                return;
            }
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            if (isAppoint) {
                // dealWithAppointValue copies the value from the unit-specific field into
                // "appointvalue", so the map must read that field only after the call succeeds.
                if (!this.dealWithAppointValue(dataEntity)) {
                    return;
                }
                map.put("appointvalue", dataEntity.get("appointvalue"));
            } else {
                map.put("appointvalue", BigDecimal.ZERO);
                map.put(APPOINTUNIT, "minute");
            }
            // When the maximum is blank, dealWithMaxValue writes 86401 into "values" and copies
            // "vunit" into "vunits". The map is built after this call, so the parent receives
            // 86401 rather than null.
            if (!this.dealWithMaxValue(dataEntity, cur, maxBigDecimal)) {
                return;
            }
            map.put("ruleshow", ExRuleService.getRuleShow(dataEntity));
            map.put("resultshow", ExRuleService.getResultShow(dataEntity));
            map.put("attitem", dataEntity.get("attitem"));
            map.put("rela", dataEntity.get("rela"));
            map.put("value", dataEntity.getInt("value"));
            map.put("vunit", dataEntity.get("vunit"));
            map.put("relas", dataEntity.get("relas"));
            map.put("values", dataEntity.get("values"));
            map.put("vunits", dataEntity.get("vunits"));
            map.put("dealtype", dataEntity.get("dealtype"));
            // putIfAbsent keeps the "minute" already put for non-appoint deal types and takes the
            // entity's own unit only for deal type "B".
            map.putIfAbsent("appointunit", dataEntity.get(APPOINTUNIT));
            map.put("exattribute", dataEntity.get("exattribute"));
            map.put("resattitem", dataEntity.get("resattitem"));
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    private void dealWithResultItem(ListSelectedRowCollection response) {
        if (response != null) {
            // The selected primary keys go to the model as-is, while the Long list is built only
            // to query each item's unit from "wtbd_attitem_ex".
            Object[] array = response.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            Set<String> unitSet = Sets.newHashSetWithExpectedSize(response.size());
            List<Long> itemIdList = Lists.newArrayListWithExpectedSize(response.size());
            for (ListSelectedRow row : response) {
                itemIdList.add((Long) row.getPrimaryKeyValue());
            }
            HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_attitem_ex");
            DynamicObject[] itemData = itemHelper.query("unit", new QFilter[]{new QFilter("id", "in", itemIdList)});
            for (DynamicObject dy : itemData) {
                unitSet.add(dy.getString("unit"));
            }
            // Items with mixed units are rejected with a tip, and the selection is not applied.
            // For example, one item in hours and one in minutes gives two units and is refused.
            if (unitSet.size() > 1) {
                this.getView().showTipNotification(ExKDStringHelper.unitError());
                return;
            }
            this.getModel().setValue("attitem", array);
            this.dealLabel(array.length);
            // "day" items are measured in minutes here, so both the lower-value unit and the
            // maximum unit are set to "minute".
            String unit = unitSet.iterator().next();
            if (HRStringUtils.equals("day", unit)) {
                unit = "minute";
            }
            this.getModel().setValue("vunit", unit);
            this.getModel().setValue("vunits", unit);
        }
    }

    /**
     * Collects the items used by every row of the parent's "ruleentryentity". ExRuleService
     * appends each row's items to the same list, which is then handed to the item picker.
     */
    private List<ExAtteItemVo> resourceExAttItem() {
        IDataModel model = getView().getParentView().getModel();
        DynamicObjectCollection ruleCollection = model.getEntryEntity("ruleentryentity");
        List<ExAtteItemVo> list = Lists.newArrayListWithCapacity(10);
        for (DynamicObject rule : ruleCollection) {
            ExRuleService.makeExAtteItemVoListByEntryCollection(list, rule);
        }
        return list;
    }


    /**
     * Item filter: types "1"/"2", datatype "1", enabled, status "C", saved detail or detail-sum
     * items that are not original items, current version only. The item must also have started on
     * or before the parent's "bsed" date.
     */
    private QFilter getItemQFilter() {
        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        itemTypeList.add("1");
        itemTypeList.add("2");
        QFilter qFilter = new QFilter("itemtype", "in", itemTypeList);
        qFilter.and(new QFilter("datatype", "=", "1"));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("unit", "not in", "time"));
        qFilter.and(new QFilter("issave", "=", Boolean.TRUE).and("itemtype", "in", new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}).and("isorginattitem", "=", Boolean.FALSE));
        Date beSd = (Date) this.getView().getParentView().getModel().getValue("bsed");
        qFilter.and(new QFilter("firstbsed", "<=", beSd));
        qFilter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return qFilter;
    }

    private void customObject(JSONObject customObject) {
        // The saved "attitem" is a JSON array of entries whose "fbasedataid.id" values are
        // collected in order and set as the item field. With more than one entry, the sum label is
        // shown.
        JSONArray attItems = customObject.getJSONArray("attitem");
        boolean more = false;
        if (attItems != null) {
            Object[] ids = new Object[attItems.size()];
            more = attItems.size() > 1;
            for (int j = 0; j < attItems.size(); j++) {
                JSONObject object = attItems.getJSONObject(j);
                Object id = object.getJSONObject("fbasedataid").get("id");
                ids[j] = id;
            }
            this.getModel().setValue("attitem", ids);
        }
        this.getView().setVisible(more, new String[]{SUMLABELAP});
        this.getView().setVisible(!more, new String[]{LABELAP});
        this.getModel().setValue("rela", customObject.getString("rela"));
        this.getModel().setValue("value", customObject.getString("value"));
        this.getModel().setValue("vunit", customObject.getString("vunit"));
        this.getModel().setValue("relas", customObject.getString("relas"));
        // The stored maximum 86401 is the marker that dealWithMaxValue writes for a blank maximum.
        // It is turned back into an empty field here, so a reopened row shows no maximum.
        String max = customObject.getString("values");
        if (max != null) {
            if (HRStringUtils.equals(String.valueOf(86401), max)) {
                this.getModel().setValue("values", null);
            } else {
                this.getModel().setValue("values", max);
            }
        }
        this.getModel().setValue("vunits", customObject.getString("vunits"));
        // The deal type and unit are set first and dealType runs afterwards. This leaves the model
        // values and the control visibility in agreement once the row is restored.
        String dealType = customObject.getString("dealtype");
        this.getModel().setValue("dealtype", dealType);
        String appointUnit = customObject.getString(APPOINTUNIT);
        this.getModel().setValue(APPOINTUNIT, customObject.getString(APPOINTUNIT));
        // The saved "appointvalue" is placed into the field that matches its unit: a decimal for
        // "day", an integer for "hour", and an integer for any other unit, including a missing
        // one.
        if (HRStringUtils.equals("day", appointUnit)) {
            this.getModel().setValue("dayappointvalue", new BigDecimal(customObject.getString("appointvalue")));
        } else if (HRStringUtils.equals("hour", appointUnit)) {
            this.getModel().setValue("hourappointvalue", customObject.getInteger("appointvalue"));
        } else {
            this.getModel().setValue("minuteappointvalue", customObject.getInteger("appointvalue"));
        }
        this.dealType(dealType, appointUnit);
        // A missing "exattribute" leaves the field null, while a missing "resattitem" sets id 0L.
        JSONObject exAttribute = customObject.getJSONObject("exattribute");
        this.getModel().setValue("exattribute", exAttribute != null ? exAttribute.getLong("id") : null);
        JSONObject reAttItem = customObject.getJSONObject("resattitem");
        this.getModel().setValue("resattitem", reAttItem != null ? reAttItem.getLong("id") : 0L);
    }

    /**
     * With deal type "B", the label and unit selector are shown plus exactly one of the day, hour
     * or minute value controls. Any other deal type hides all five controls.
     */
    private void dealType(String dealType, String appointUnit) {
        boolean isShow = HRStringUtils.equals("B", dealType);
        if (isShow) {
            this.getView().setVisible(Boolean.TRUE, new String[]{APPOINTLABELAP, APPOINTUNIT});
            if (HRStringUtils.equals("day", appointUnit)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"dayappointvalue"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"hourappointvalue", "minuteappointvalue"});
            } else if (HRStringUtils.equals("hour", appointUnit)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"hourappointvalue"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"dayappointvalue", "minuteappointvalue"});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[]{"minuteappointvalue"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"hourappointvalue", "dayappointvalue"});
            }

        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{APPOINTLABELAP, APPOINTUNIT, "dayappointvalue", "hourappointvalue", "minuteappointvalue"});
        }
    }

    /**
     * Zero or one item counts as a single item, so a count of 2 is the first to switch to the sum
     * label.
     */
    private void dealLabel(int number) {
        boolean one = number < 2;
        this.getView().setVisible(one, new String[]{LABELAP});
        this.getView().setVisible(!one, new String[]{SUMLABELAP});
    }


    /**
     * Allowed ranges: day greater than 0 and at most 1; hour 1 to 24; minute 0 to 1440. For
     * example, hour 8 becomes appointvalue 8, while hour 0 is refused with the hour tip.
     */
    private boolean dealWithAppointValue(DynamicObject dataEntity) {
        BigDecimal appointValue;
        String appointUnit = dataEntity.getString(APPOINTUNIT);
        if (HRStringUtils.equals("day", appointUnit)) {
            appointValue = dataEntity.getBigDecimal("dayappointvalue");
            if (appointValue.compareTo(BigDecimal.ZERO) <= 0 || appointValue.compareTo(BigDecimal.ONE) > 0) {
                this.getView().showTipNotification(ExKDStringHelper.checkDayTimeValue());
                return false;
            }
        } else if (HRStringUtils.equals("hour", appointUnit)) {
            int hour = dataEntity.getInt("hourappointvalue");
            if (hour < 1 || hour > 24) {
                this.getView().showTipNotification(ExKDStringHelper.checkHourTimeValue());
                return false;
            }
            appointValue = new BigDecimal(String.valueOf(hour));
        } else {
            int minute = dataEntity.getInt("minuteappointvalue");
            if (minute < 0 || minute > 1440) {
                this.getView().showTipNotification(ExKDStringHelper.checkMinuteTimeValue());
                return false;
            }
            appointValue = new BigDecimal(String.valueOf(minute));
        }
        dataEntity.set("appointvalue", appointValue);
        return true;
    }

    private boolean dealWithMaxValue(DynamicObject dataEntity, BigDecimal cur, BigDecimal maxBigDecimal) {
        // A blank maximum is stored as 86401, one above the 86400 bound, and the maximum takes the
        // unit of the lower value.
        Object maxObj = dataEntity.get("values");
        if (maxObj == null) {
            dataEntity.set("values", 86401);
            dataEntity.set("vunits", dataEntity.get("vunit"));
        } else {
            BigDecimal values = dataEntity.getBigDecimal("values");
            // A zero maximum gets its own tip and is refused before the general range check runs.
            if (values.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().showTipNotification(ExKDStringHelper.maxValueCheck());
                return false;
            }
            if (values.compareTo(maxBigDecimal) > 0 || values.compareTo(BigDecimal.ZERO) < 0) {
                this.getView().showTipNotification(ExKDStringHelper.checkMaxValue());
                return false;
            }
            // Both bounds are converted by getUnitValue using their own units before they are
            // compared. The lower value must stay strictly below the maximum whenever the
            // converted maximum is positive; for example, 30 against 30 in the same unit is
            // refused.
            BigDecimal min = ExRuleService.getUnitValue(cur, dataEntity.getString("vunit"));
            BigDecimal max = ExRuleService.getUnitValue(values, dataEntity.getString("vunits"));
            if (max.compareTo(BigDecimal.ZERO) > 0 && min.compareTo(max) >= 0) {
                this.getView().showTipNotification(ExKDStringHelper.compareValue());
                return false;
            }
        }
        return true;
    }

    private boolean checkCurValue(DynamicObject dataEntity, BigDecimal cur, BigDecimal maxBigDecimal) {
        // The relation ">=" combined with a lower value of 0 is refused through a field-level
        // error tip on "value". Other relations accept 0.
        boolean are = HRStringUtils.equals(">=", dataEntity.getString("rela"));
        int curValue = dataEntity.getInt("value");
        if (are && curValue == 0) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ExKDStringHelper.curValueCheck());
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            fieldTip.setFieldKey("value");
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            List<FieldTip> tipsList = Lists.newArrayList(fieldTip);
            this.getView().showFieldTips(tipsList);
            return false;
        }
        // This range check is applied to every relation, and a value above 86400 or below 0 is
        // refused with a notification.
        if (cur.compareTo(maxBigDecimal) > 0 || cur.compareTo(BigDecimal.ZERO) < 0) {
            this.getView().showTipNotification(ExKDStringHelper.checkCurValue());
            return false;
        }
        return true;
    }


    private List<String> getCheckColumnList(DynamicObject dataEntity, boolean isAppoint) {
        List<String> keyList = Lists.newArrayListWithCapacity(16);
        keyList.add("attitem");
        keyList.add("rela");
        // "value" joins the required list only when it is null. A value of 0 passes this check and
        // is judged by checkCurValue instead.
        Object value = dataEntity.get("value");
        if (value == null) {
            keyList.add("value");
        }
        keyList.add("vunit");
        keyList.add("relas");
        keyList.add("vunits");
        keyList.add("dealtype");
        // Only the appoint-value field that matches the chosen unit is required. Any unit other
        // than "day" or "hour" requires the minute field.
        if (isAppoint) {
            String appointUnit = dataEntity.getString(APPOINTUNIT);
            if (HRStringUtils.equals("day", appointUnit)) {
                keyList.add("dayappointvalue");
            } else if (HRStringUtils.equals("hour", appointUnit)) {
                keyList.add("hourappointvalue");
            } else {
                keyList.add("minuteappointvalue");
            }
        }
        keyList.add("exattribute");
        keyList.add("resattitem");
        return keyList;
    }

    private void propertyChangedOfAttItem() {
        DynamicObjectCollection itemCollect = getModel().getDataEntity().
                getDynamicObjectCollection("attitem");
        // An empty item field changes nothing, so the label and unit fields keep their previous
        // state.
        if (itemCollect == null || itemCollect.isEmpty()) {
            return;
        }
        Set<String> unitSet = Sets.newHashSetWithExpectedSize(itemCollect.size());
        for (DynamicObject dy : itemCollect) {
            // The unit is read through the item reference "fbasedataid.unit". More than one
            // distinct unit stops the method before the label or units are changed.
            unitSet.add(dy.getString("fbasedataid.unit"));
        }
        if (unitSet.size() > 1) {
            this.getView().showTipNotification(ExKDStringHelper.unitError());
            return;
        }
        this.dealLabel(itemCollect.size());
        String unit = unitSet.iterator().next();
        if (HRStringUtils.equals("day", unit)) {
            unit = "minute";
        }
        this.getModel().setValue("vunit", unit);
        this.getModel().setValue("vunits", unit);
    }

    /**
     * Blocks only the case where exactly one distinct item is chosen and the result item is that
     * same item. For example, items {101} with result 101 are refused, while items {101, 102} with
     * result 101 pass.
     */
    private boolean hasSameAttitem() {
        Set<Long> attitems = new HashSet<>();
        DynamicObjectCollection itemCollect = getModel().getDataEntity().
                getDynamicObjectCollection("attitem");
        for (DynamicObject dy : itemCollect) {
            attitems.add(dy.getLong("fbasedataid.id"));
        }
        DynamicObject resattitem = this.getModel().getDataEntity().getDynamicObject("resattitem");
        // Returns true to tell click to stop, after placing an error tip on the "resattitem"
        // field.
        if (attitems.size() == 1 && resattitem != null && attitems.contains(resattitem.getLong("id"))) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ExKDStringHelper.hasSameAttitem());
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            fieldTip.setFieldKey("resattitem");
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            List<FieldTip> tipsList = Lists.newArrayList(fieldTip);
            this.getView().showFieldTips(tipsList);
            return true;
        }
        return false;
    }
}

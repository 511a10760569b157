/*
 * Runs the edit form of the vacation base setting (wtp_vabaseset), keeping each displayed input in
 * step with a stored "_real" twin, the must-input flags in step with their switches, and the entry
 * grids in step with the header values. afterBindData copies stored values into the displayed
 * fields and re-applies the flags and combo lists that propertyChanged would otherwise set.
 * beforeDoOperation checks save-type operations against the "_real" values and limits row adds and
 * deletes on wtp_vabasesetbreast; afterDoOperation numbers new rows and refreshes views. The
 * overlap F7, closedCallBack and setSelectedRows together rebuild vatypeentry from a multi-select
 * list.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaBaseSetConstants;
import kd.wtc.wtp.business.vacation.VaBaseSetService;

/**
 * Implements BeforeF7SelectListener so that registerListener can attach this plugin to both
 * basedata pickers, which beforeF7Select then tells apart by control key.
 */
public class VacationBaseSetPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final String IS_HEAD = "isahead";

    private static final String IS_REPAIR = "isrepair";

    private static final String AHEAD_PERIOD = "aheadperiod";

    /**
     * The "_real" keys hold the values the save checks read; propertyChanged and updateval copy
     * the displayed fields into them, and afterBindData copies them back on load.
     */
    private static final String EXCESSVAL_REAL = "excessval_real";

    private static final String EXCESSVAL = "excessval";

    private static final String MAX_AHEAD_TIME = "maxaheadtime";

    private static final String MAX_AHEAD_TIME_REAL = "maxaheadtime_real";

    private static final String AHEADMAXVALFIELD = "aheadmaxvalfield";

    private static final String REPAIR_PERIOD = "repairperiod";

    private static final String MAX_REPAIR_TIME = "maxrepairtime";

    private static final String MAX_REPAIR_TIME_REAL = "maxrepairtime_real";

    private static final String FIELD_OVERLAPVATYPE = "overlapvatype";

    private static final String NEWTYPEENTRY = "newtypeentry";


    /**
     * Matches every toolbar and operation key that persists data. beforeDoOperation uses it to run
     * the save checks and afterDoOperation to refresh views, so a new save-style key left out of
     * this list skips both.
     */
    private static boolean validateSave(String key) {
        return "bar_saveandnew".equals(key)
                || "bar_save".equals(key)
                || "bar_submit".equals(key)
                || "bar_submitandaudit".equals(key)
                || "confirmchange".equals(key)
                || "bar_audit".equals(key)
                || "save".equals(key)
                || "submit".equals(key)
                || "submitandaudit".equals(key);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both pickers route to beforeF7Select, which branches on the control key.
        getView().<BasedataEdit>getControl(FIELD_OVERLAPVATYPE).addBeforeF7SelectListener(this);
        getView().<BasedataEdit>getControl("vacationtype").addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        MulComboEdit control = getView().getControl("personinfo");
        // The personinfo choices are rebuilt on each bind from the scene-rule map: the map key
        // becomes the item value and the LocaleString becomes its caption.
        List<ComboItem> comboItems = Lists.newArrayListWithCapacity(10);
        VaBaseSetService vaBaseSetService = new VaBaseSetService();
        Map<String, LocaleString> map = vaBaseSetService.parseVaSceneRule();
        for (Map.Entry<String, LocaleString> item : map.entrySet()) {
            ComboItem comboItem = new ComboItem(item.getValue(), item.getKey());
            comboItems.add(comboItem);
        }
        control.setComboItems(comboItems);
        int excessval = getModel().getDataEntity().getInt(EXCESSVAL_REAL);
        // The displayed value is only overwritten when the stored value is non-zero, so a zero
        // keeps whatever the field already holds.
        if (excessval != 0) {
            getModel().setValue("excessval", getModel().getValue(EXCESSVAL_REAL));
        }

        // The ahead value is set outside init mode. The repair value below is set between
        // beginInit and endInit and then pushed to the client with updateView.
        getModel().setValue(MAX_AHEAD_TIME, getModel().getValue(MAX_AHEAD_TIME_REAL));
        getModel().beginInit();
        int maxRepairTime = getModel().getDataEntity().getInt(MAX_REPAIR_TIME_REAL);
        getModel().setValue("maxrepairtime", maxRepairTime);
        getModel().endInit();
        getView().updateView("maxrepairtime");
        // The displayed field is filled only when the limit switch is on; beforeDoOperation copies
        // it back into aheadmaxval in the other direction.
        if (getModel().getDataEntity().getBoolean("isaheadmax")) {
            getModel().setValue(AHEADMAXVALFIELD, getModel().getValue("aheadmaxval"));
        }
        // 同步一遍状态
        toControlField(isTrue(IS_HEAD), AHEAD_PERIOD, MAX_AHEAD_TIME);
        // These calls repeat the flag changes the propertyChanged branches make for the same
        // switches, because the loaded values reach the form without a user change.
        toControlField(isTrue("isaheadmax"), "aheadmaxunit", AHEADMAXVALFIELD);
        toControlField(isTrue(IS_REPAIR), REPAIR_PERIOD, MAX_REPAIR_TIME);
        toControlField(isEnumTrue("enclosurelimit"), EXCESSVAL);
        toControlField(isTrue("isspecialholiday"), "specialdaytype", "breastdaytype", "breasttime", "offtimeperday");
        // Reset timecalctype so that its propertyChanged handling runs again.
        Object value = getModel().getValue("timecalctype");
        // Setting null first makes the second setValue a real change. The timecalctype branch
        // returns at once on null, so the intermediate step does nothing but clear the value.
        getModel().setValue("timecalctype", null);
        getModel().setValue("timecalctype", value);

        FormShowParameter params = getView().getFormShowParameter();
        String hisAction = WTCHisService.getHisAction(params);
        if (StringUtils.equalsAny(hisAction, "open_insert_new_data_page", "open_insert_data_page",
                "open_edit_data_page", "open_copy_his_data_page", "open_data_page", "revise")) {
            // The record id comes from the "boid" custom parameter, with "currentDataId" as the
            // fallback; the stored record is then read directly.
            Object pkId = Optional.ofNullable(params.getCustomParam("boid")).orElseGet(() -> params.getCustomParam("currentDataId"));
            DynamicObject dy = new HRBaseServiceHelper("wtp_vabaseset").loadSingle(pkId);
            // A stored record with isspecialholiday on locks that checkbox. For a new insert page,
            // unit is copied before the flag so that the propertyChanged check, which needs unit
            // "B", accepts the flag.
            if (dy.getBoolean("isspecialholiday")) {
                getView().setEnable(false, "isspecialholiday");
                if ("open_insert_new_data_page".equals(hisAction)) {
                    getModel().setValue("unit", dy.get("unit"));
                    getModel().setValue("isspecialholiday", dy.get("isspecialholiday"));
                }
            }
        }
        // A blank specialdaytype defaults to "A".
        if (StringUtils.isBlank((CharSequence) getModel().getValue("specialdaytype"))) {
            getModel().setValue("specialdaytype", "A");
        }
        // 哺乳时长不低于最小值
        if (BigDecimal.valueOf(VaBaseSetConstants.BREASTTIME_MIN.intValue()).compareTo((BigDecimal) getModel().getValue("breasttime")) > 0) {
            // breasttime is raised to BREASTTIME_MIN only when it is strictly below it; equal or
            // higher values are left alone.
            getModel().setValue("breasttime", VaBaseSetConstants.BREASTTIME_MIN);
        }

        // 设置完值后重置数据变更标记
        getModel().setDataChanged(false);
    }

    private boolean isEnumTrue(String key) {
        // Returns true only when the stored string equals "condition"; null or any other value
        // gives false.
        return HRStringUtils.equals(getModel().getDataEntity().getString(key), "condition");
    }

    private void toControlField(boolean mustInput, String... names) {
        // Names that have no control on this form are skipped, so callers can pass keys that some
        // layouts lack.
        for (String name : names) {
            FieldEdit control = getControl(name);
            if (control != null) {
                control.setMustInput(mustInput);
            }
        }
    }

    private boolean isTrue(String key) {
        // Returns false for null as well as for false.
        return Boolean.TRUE.equals(getModel().getValue(key));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The applyspan choices depend on unit, so they are set before the data is bound.
        initApplySpanComboEdit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String evtKey = e.getProperty().getName();
        // A change event without a change set is ignored.
        if (e.getChangeSet() == null || e.getChangeSet().length <= 0) {
            return;
        }
        switch (evtKey) {
            //是否需要提前申请。
            case IS_HEAD:
                // Turning the switch either way clears the period and both time fields. The
                // "_real" value is set to 0 rather than null because the save check reads it with
                // getInt.
                toControlField(isTrue(IS_HEAD), AHEAD_PERIOD, MAX_AHEAD_TIME);
                getModel().setValue(MAX_AHEAD_TIME, null);
                getModel().setValue(MAX_AHEAD_TIME_REAL, 0);
                getModel().setValue(AHEAD_PERIOD, null);
                break;
            // 提前申请天数最长限制
            case "isaheadmax":
                // Same reset for the ahead-limit pair; this pair has no "_real" twin.
                toControlField(isTrue("isaheadmax"), AHEADMAXVALFIELD, "aheadmaxunit");
                getModel().setValue("aheadmaxunit", null);
                getModel().setValue(AHEADMAXVALFIELD, null);
                break;
            // 是否允许补签
            case IS_REPAIR:
                toControlField(isTrue(IS_REPAIR), REPAIR_PERIOD, MAX_REPAIR_TIME);
                getModel().setValue(MAX_REPAIR_TIME, null);
                getModel().setValue(MAX_REPAIR_TIME_REAL, 0);
                getModel().setValue(REPAIR_PERIOD, null);
                break;
            case "enclosurelimit":
                // Only the must-input flag changes here; the current excessval is kept.
                toControlField(isEnumTrue("enclosurelimit"), EXCESSVAL);
                break;
            case EXCESSVAL:
                // Only the first change row's new value is mirrored into excessval_real.
                getModel().setValue(EXCESSVAL_REAL, e.getChangeSet()[0].getNewValue());
                break;
            case MAX_AHEAD_TIME:
            case AHEAD_PERIOD:
                // A change to either the time or the period re-validates the pair through
                // updateval.
                updateval(MAX_AHEAD_TIME, AHEAD_PERIOD, IS_HEAD);
                break;
            case AHEADMAXVALFIELD:
            case "aheadmaxunit":
                // 提前申请天数最长限制 值
                updateval(AHEADMAXVALFIELD, "aheadmaxunit", "isaheadmax");
                break;
            case MAX_REPAIR_TIME:
            case REPAIR_PERIOD:
                updateval(MAX_REPAIR_TIME, REPAIR_PERIOD, IS_REPAIR);
                break;
            case "isspecialholiday":
                boolean isSpecialHoliday = isTrue("isspecialholiday");
                // Only unit "B" allows the flag. Setting the flag back to false re-enters this
                // branch with false, which clears the must-input flags and deletes the
                // wtp_vabasesetbreast rows before the tip is shown.
                if (isSpecialHoliday && !"B".equals(getModel().getValue("unit"))) {
                    getModel().setValue("isspecialholiday", false);
                    getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES6.loadKDString());
                    return;
                }
                toControlField(isSpecialHoliday, "specialdaytype", "breastdaytype", "breasttime", "offtimeperday");
                DynamicObjectCollection entity = getModel().getEntryEntity("wtp_vabasesetbreast");
                if (isSpecialHoliday) {
                    // Turning the flag on also forces isapplyspan off.
                    getModel().setValue("isapplyspan", false);
                    if (entity.isEmpty()) {
                        // An empty grid gets 3 rows with offtimeperday 1, 2 and 3. babynum is then
                        // renumbered 1..n on every row, even when rows already existed.
                        getModel().batchCreateNewEntryRow("wtp_vabasesetbreast", 3);
                        entity = getModel().getEntryEntity("wtp_vabasesetbreast");
                        IntStream.range(0, entity.size()).forEach(i -> getModel().setValue("offtimeperday", i + 1, i));
                    }
                    IntStream.range(0, entity.size()).forEach(i -> getModel().setValue("babynum", i + 1, i));

                } else {
                    getModel().deleteEntryData("wtp_vabasesetbreast");
                }
                break;
            case "timecalctype":
                String timeCalcType = getModel().getDataEntity().getString("timecalctype");
                if (timeCalcType == null) {
                    return;
                }
                getModel().beginInit();
                // timecalctype "A" offers halfdaytype items "A" and "B"; any other value offers
                // only "C". For example, type "B" with halfdaytype "A" leaves the single item "C",
                // and the value is reset to "C". A type other than "A" or "B" keeps its current
                // value even when that value is no longer in the list.
                Set<String> searchStrings = "A".equals(timeCalcType) ? Sets.newHashSet("A", "B") : Sets.newHashSet("C");
                ComboEdit halfDayType = getControl("halfdaytype");
                List<ComboItem> comboItems = ((ComboProp) halfDayType.getProperty())
                        .getComboItems().stream()
                        .filter(comboItem -> searchStrings.contains(comboItem.getValue()))
                        .map(valueMapItem -> new ComboItem(valueMapItem.getName(), valueMapItem.getValue()))
                        .collect(Collectors.toList());
                halfDayType.setComboItems(comboItems);
                String halfDayTypeVal = (String) getModel().getValue("halfdaytype");
                if ("A".equals(timeCalcType) && !searchStrings.contains(halfDayTypeVal)) {
                    getModel().setValue("halfdaytype", "A");
                } else if ("B".equals(timeCalcType) && !searchStrings.contains(halfDayTypeVal)) {
                    getModel().setValue("halfdaytype", "C");
                }
                getModel().endInit();
                getView().updateView("halfdaytype");
                break;
            case "unit":
                // A unit change clears applyspan before swapping its item list, so a value from
                // the other unit's list cannot remain.
                getModel().setValue("applyspan", null);
                initApplySpanComboEdit();
                break;
            default:
                break;
        }
    }

    private void initApplySpanComboEdit() {
        // Unit "A" copies the items of applyspanday and unit "B" copies those of applyspanhour.
        // Any other unit leaves the current items unchanged.
        String unit = getModel().getDataEntity().getString("unit");
        ComboEdit applySpan = getControl("applyspan");
        if ("A".equals(unit)) {
            ComboEdit applySpanItems = getControl("applyspanday");
            ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
            applySpan.setComboItems(parseMapToComboItem(comboProp.getComboItems()));
        } else if ("B".equals(unit)) {
            ComboEdit applySpanItems = getControl("applyspanhour");
            ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
            applySpan.setComboItems(parseMapToComboItem(comboProp.getComboItems()));
        }
    }

    private List<ComboItem> parseMapToComboItem(List<ValueMapItem> comboItems) {
        // A null or empty source gives an immutable empty list.
        if (CollectionUtils.isEmpty(comboItems)) {
            return Collections.emptyList();
        }
        List<ComboItem> comboItemComb = new ArrayList<>(comboItems.size());
        for (ValueMapItem valueMapItem : comboItems) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(valueMapItem.getValue());
            comboItem.setCaption(valueMapItem.getName());
            comboItemComb.add(comboItem);
        }
        return comboItemComb;
    }

    private void updateval(String timeValKey, String periodKey, String switchKey) {
        // Acts only when the switch is on and a period is chosen; a null time does nothing. A zero
        // time is rejected unless the period is the PERIOD code. For example, ahead switch on, a
        // non-PERIOD period and time 0 show the tip, set maxaheadtime_real to 0 and clear
        // maxaheadtime. Clearing it re-enters propertyChanged with null, which then does nothing.
        // Other values are mirrored with intValue, so 2.7 is stored as 2. The aheadmaxvalfield
        // pair gets the zero check but is never mirrored.
        DynamicObject dynamicObject = getModel().getDataEntity();
        boolean switchOn = dynamicObject.getBoolean(switchKey);
        String repairPeriod = getModel().getDataEntity().getString(periodKey);
        if (switchOn && WTCStringUtils.isNotEmpty(repairPeriod)) {
            boolean isAttPeriod = BaseSetUnitTypeEnum.PERIOD.getCode().equals(repairPeriod);
            BigDecimal maxRepairTime = getModel().getDataEntity().getBigDecimal(timeValKey);
            if (maxRepairTime != null && (maxRepairTime.intValue() == 0 && !isAttPeriod)) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES7.loadKDString());
                if (StringUtils.equals(MAX_REPAIR_TIME, timeValKey)) {
                    getModel().setValue(MAX_REPAIR_TIME_REAL, 0);
                }
                if (StringUtils.equals(MAX_AHEAD_TIME, timeValKey)) {
                    getModel().setValue(MAX_AHEAD_TIME_REAL, 0);
                }
                getModel().setValue(timeValKey, null);
            } else if (maxRepairTime != null) {
                if (StringUtils.equals(MAX_REPAIR_TIME, timeValKey)) {
                    getModel().setValue(MAX_REPAIR_TIME_REAL, maxRepairTime.intValue());
                }
                if (StringUtils.equals(MAX_AHEAD_TIME, timeValKey)) {
                    getModel().setValue(MAX_AHEAD_TIME_REAL, maxRepairTime.intValue());
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();

        if (validateSave(operateKey)) {
            // The flag true makes getDataEntity include the entry data, which the vatypeentry
            // check reads.
            DynamicObject dynamicObject = getModel().getDataEntity(true);
            boolean isAhead = dynamicObject.getBoolean(IS_HEAD);
            boolean isRepair = dynamicObject.getBoolean(IS_REPAIR);
            String aheadPeriod = dynamicObject.getString(AHEAD_PERIOD);
            int maxAheadTime = dynamicObject.getInt(MAX_AHEAD_TIME_REAL);
            String aheadperiod = dynamicObject.getString(AHEAD_PERIOD);
            String repairPeriod = dynamicObject.getString(REPAIR_PERIOD);
            int maxRepairTime = dynamicObject.getInt(MAX_REPAIR_TIME_REAL);
            boolean isAttPeriod = BaseSetUnitTypeEnum.PERIOD.getCode().equals(repairPeriod);
            // aheadmaxvalfield 为前端填写的字段，开启提前申请天数最长限制时将其值写入 aheadmaxval
            boolean isAheadMax = dynamicObject.getBoolean("isaheadmax");
            Object aheadMaxValueFieldObj = dynamicObject.get(AHEADMAXVALFIELD);
            // aheadmaxval is written before any check runs, so it is set even when the save is
            // cancelled below.
            if (isAheadMax && aheadMaxValueFieldObj != null) {
                int aheadMaxValField = dynamicObject.getInt(AHEADMAXVALFIELD);
                dynamicObject.set("aheadmaxval", aheadMaxValField);
            }
            // The checks run in a fixed order and the first failure cancels and returns, so only
            // one tip is shown. They read the "_real" values, not the displayed fields.
            if (isAhead && HRStringUtils.isEmpty(aheadPeriod)) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES0.loadKDString());
                args.setCancel(true);
                return;
            }
            // A zero ahead time passes only when the period is the PERIOD code, matching the rule
            // updateval applies while editing.
            if (isAhead && maxAheadTime == 0
                    && !StringUtils.equals(aheadperiod, BaseSetUnitTypeEnum.PERIOD.getCode())) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES1.loadKDString());
                args.setCancel(true);
                return;
            }
            if (isRepair && HRStringUtils.isEmpty(repairPeriod)) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES2.loadKDString());
                args.setCancel(true);
                return;
            }
            if (isRepair && maxRepairTime == 0 && !isAttPeriod) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES3.loadKDString());
                args.setCancel(true);
                return;
            }
            if (isTrue("isspecialholiday") && !"B".equals(getModel().getValue("unit"))) {
                getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES6.loadKDString());
                args.setCancel(true);
                return;
            }
            boolean isSpecialHoliday = dynamicObject.getBoolean("isspecialholiday");
            String specialVaType = dynamicObject.getString("specialdaytype");
            // With the lactation type chosen and overlap allowed, at least one vatypeentry row is
            // required.
            if (isSpecialHoliday && SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(specialVaType)) {
                boolean isAllowOverlap = dynamicObject.getBoolean("isallowoverlap");
                DynamicObjectCollection vaTypeEntries = dynamicObject.getDynamicObjectCollection("vatypeentry");
                if (isAllowOverlap && WTCCollections.isEmpty(vaTypeEntries)) {
                    getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES8.loadKDString());
                    args.setCancel(true);
                    return;
                }
            }
        }
        // This switch also runs for save keys that passed the checks; those keys fall through to
        // default.
        switch (operateKey) {
            case "newentry":
                int size = getModel().getEntryEntity("wtp_vabasesetbreast").size();
                // The grid is capped at 10 rows.
                if (size >= 10) {
                    getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES5.loadKDString());
                    args.setCancel(true);
                }
                break;
            case "deleteentry":
                // With no selection the operation goes ahead without a tip. Otherwise only a
                // single selected row that is the last row may be deleted, which keeps the 1..n
                // numbering without gaps.
                int[] selectRows = ((EntryGrid) getView().getControl("wtp_vabasesetbreast")).getSelectRows();
                if (ArrayUtils.isEmpty(selectRows)) {
                    return;
                }
                int size2 = getModel().getEntryEntity("wtp_vabasesetbreast").size();
                if (selectRows.length > 1 || selectRows[0] != size2 - 1) {
                    getView().showTipNotification(kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants.RES4.loadKDString());
                    args.setCancel(true);
                }
                break;
            case NEWTYPEENTRY:
                BasedataEdit control = getView().getControl(FIELD_OVERLAPVATYPE);
                // Clicking the overlapvatype control opens its picker; the chosen rows arrive in
                // closedCallBack.
                control.click();
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("newentry".equals(args.getOperateKey())) {
            int size = getModel().getEntryEntity("wtp_vabasesetbreast").size();
            // The new last row gets its 1-based position as both babynum and offtimeperday: with 3
            // rows, adding one gives size 4, so row index 3 gets 4.
            getModel().setValue("babynum", size, size - 1);
            getModel().setValue("offtimeperday", size, size - 1);
        }

        if (StringUtils.equalsAny(args.getOperateKey(), "submit", "unsubmit")) {
            // 刷新前端数据及状态
            getView().updateView();
        }
        if (validateSave(args.getOperateKey())) {
            OperationResult operationResult = args.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                boolean isSpecialHoliday = (boolean) getModel().getValue("isspecialholiday");
                String specialVaType = (String) getModel().getValue("specialdaytype");
                boolean isAllowOverlap = (boolean) getModel().getValue("isallowoverlap");
                // After a successful save the two views are refreshed unless the flag is on, the
                // type is lactation and overlap is allowed.
                if (!isSpecialHoliday || !SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(specialVaType) || !isAllowOverlap) {
                    getView().updateView("vatypeentry");
                    getView().updateView("isallowoverlap");
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Clears the business-changed mark of the three "_real" properties by their index in the
        // property collection, so differences in those mirrors alone are not reported as business
        // changes.
        DataEntityPropertyCollection properties = getModel().getDataEntity().getDataEntityType().getProperties();
        DataEntityState dataEntityState = getModel().getDataEntity().getDataEntityState();
        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty dataEntityProperty = properties.get(i);
            if ("excessval_real".equals(dataEntityProperty.getName())
                    || "maxaheadtime_real".equals(dataEntityProperty.getName())
                    || "maxrepairtime_real".equals(dataEntityProperty.getName())) {
                dataEntityState.setBizChanged(i, false);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String sourceKey = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        //已经选择的假期类型
        DynamicObjectCollection typeEntryEntity = this.getModel().getEntryEntity("vatypeentry");
        // The ids already used in vatypeentry serve both pickers: they are pre-selected in the
        // overlap picker and excluded from the per-row picker.
        List<Long> entryVaTypeIds = typeEntryEntity.stream().map(entryDy -> entryDy.getLong("vacationtype.id")).collect(Collectors.toList());
        if (WTCStringUtils.equals(sourceKey, FIELD_OVERLAPVATYPE)) {
            // The callback action id is the control key, which closedCallBack matches to recognise
            // this picker.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, sourceKey));
            //多选
            formShowParameter.setMultiSelect(true);
            formShowParameter.setSelectedRows(entryVaTypeIds.toArray(new Long[0]));
        } else if (WTCStringUtils.equals(sourceKey, "vacationtype")) {
            //单选
            formShowParameter.setMultiSelect(false);
            // The exclusion also covers the id held by the row being edited, so that row's current
            // type is not listed.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", entryVaTypeIds));
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the overlap picker is handled; an empty or null return leaves vatypeentry
        // untouched.
        if (WTCStringUtils.equals(actionId, FIELD_OVERLAPVATYPE)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (WTCCollections.isNotEmpty(returnData)) {
                this.setSelectedRows(returnData);
            }
        }
    }


    /**
     * 设置返回数据
     *
     * @param selectedRows selectedRows
     */
    private void setSelectedRows(ListSelectedRowCollection selectedRows) {
        // The grid is resized to the selection size, either by deleting trailing rows or by
        // appending new ones. Each row's vacationtype is then overwritten in selection order: with
        // 5 rows and 2 selected, rows 2 to 4 are deleted and rows 0 and 1 are rewritten. The work
        // runs in init mode and updateView pushes the result to the client.
        IDataModel model = this.getView().getModel();
        model.beginInit();
        DynamicObjectCollection entity = model.getEntryEntity("vatypeentry");
        if (entity.size() > selectedRows.size()) {
            model.deleteEntryRows("vatypeentry", IntStream.range(selectedRows.size(), entity.size()).toArray());
        } else if (entity.size() < selectedRows.size()) {
            model.batchCreateNewEntryRow("vatypeentry", selectedRows.size() - entity.size());
        }
        for (int i = 0; i < selectedRows.size(); i++) {
            model.setValue("vacationtype", selectedRows.get(i).getPrimaryKeyValue(), i);
        }
        model.endInit();
        this.getView().updateView("vatypeentry");
    }

}

/*
 * Drives an edit form whose fields are shown, hidden, made required or cleared according to the
 * selections "cdmode", "cdtype", "dpvdelay" and the delay flags. beforeBindData copies stored
 * numeric values into "s"-prefixed shadow fields so that a stored 0 shows as blank. afterBindData
 * then applies every visibility rule, and propertyChanged re-applies the matching rule when a user
 * edits a field. beforeF7Select limits the selectable items by the effective date "bsed". On save
 * or submit, beforeDoOperation validates the percentages and items, then writes the shadow values
 * back with blanks turned into zero.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

/**
 * Form plugin that also listens for F7 lookups, so it can add date-based filters to the item
 * fields it registers in registerListener.
 */
public class QTCarryDownEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Per-mode list of item fields, each paired with its localized display name, passed to
     * QTAttItemFilterUtils.checkFirstBSED on save. Mode "A" checks 3 fields, mode "B" checks 4,
     * and every other mode uses the modeC list of 3.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] modeAControls = new QTAttItemFilterUtils.QTControlInfo[3];
    private static final QTAttItemFilterUtils.QTControlInfo[] modeBControls;
    private static final QTAttItemFilterUtils.QTControlInfo[] modeCControls;
    /**
     * Value written into the "cdsdelay", "cdvdelay" and "cdedelay" flags when their controls are
     * hidden, so a hidden flag reads as false.
     */
    private static final String false_str = "0";

    static {
        // The display names are loaded once, when the class is loaded; pdName and settlementName
        // are shared by all three mode lists.
        String pastDurationName = ResManager.loadKDString("过期时长", "QTCarryDownEdit_4", "wtc-wtp-formplugin");
        modeAControls[0] = new QTAttItemFilterUtils.QTControlInfo("pastduration", pastDurationName);
        String pdName = ResManager.loadKDString("离职时长", "QTCarryDownEdit_7", "wtc-wtp-formplugin");
        modeAControls[1] = new QTAttItemFilterUtils.QTControlInfo("departduration", pdName);
        String settlementName = ResManager.loadKDString("跨考勤管理组织结算时长", "QTCarryDownEdit_8", "wtc-wtp-formplugin");
        modeAControls[2] = new QTAttItemFilterUtils.QTControlInfo("slmentattitem", settlementName);

        modeBControls = new QTAttItemFilterUtils.QTControlInfo[4];
        String cdDurationName = ResManager.loadKDString("结转时长", "QTCarryDownEdit_5", "wtc-wtp-formplugin");
        modeBControls[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", cdDurationName);
        String cdPastDurationName = ResManager.loadKDString("过期时长", "QTCarryDownEdit_6", "wtc-wtp-formplugin");
        modeBControls[1] = new QTAttItemFilterUtils.QTControlInfo("cdpastduration", cdPastDurationName);
        modeBControls[2] = new QTAttItemFilterUtils.QTControlInfo("departduration", pdName);
        modeBControls[3] = new QTAttItemFilterUtils.QTControlInfo("slmentattitem", settlementName);

        modeCControls = new QTAttItemFilterUtils.QTControlInfo[3];
        modeCControls[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", cdDurationName);
        modeCControls[1] = new QTAttItemFilterUtils.QTControlInfo("departduration", pdName);
        modeCControls[2] = new QTAttItemFilterUtils.QTControlInfo("slmentattitem", settlementName);
    }


    /**
     * Attaches this plugin as the F7 listener for the item fields that beforeF7Select filters.
     */
    @Override
    public void registerListener(EventObject evt) {
        ((BasedataEdit) this.getControl("pastduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("cdduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("cdpastduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("departduration")).addBeforeF7SelectListener(this);

        // "slmentattitem" is null-checked before registering, so a form layout without that
        // control still opens; the four casts above assume their controls exist.
        BasedataEdit slmentAttItem = this.getView().getControl("slmentattitem");
        if (slmentAttItem != null) {
            slmentAttItem.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Runs before values reach the screen and fills the shadow fields that the user actually
     * edits.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        /**
         * 为解决结转生成周期，结转过期周期是数据库类型，（存为整数值时，一般值为空时，存为默认值0）
         * 但是在前台为空时为空。为了实现上述需求，要定义影子属性进行展示处理。
         */
        int cdsDelayValue = getModel().getDataEntity().getInt("cdsdelayvalue");
        // Example: a stored cdsdelayvalue of 0 shows scdsdelayvalue as blank, while 3 shows as 3;
        // beforeDoOperation maps a blank back to 0.
        getModel().setValue("scdsdelayvalue", cdsDelayValue == 0 ? null : cdsDelayValue);
        int cdeDelayValue = getModel().getDataEntity().getInt("cdedelayvalue");
        getModel().setValue("scdedelayvalue", cdeDelayValue == 0 ? null : cdeDelayValue);

        BigDecimal cdValue = getModel().getDataEntity().getBigDecimal("cdvalue");
        // 尚未输入时，界面不展示默认值0，无则传值为空，下同
        getModel().setValue("scdvalue", CheckUtils.isZero(cdValue) ? null : cdValue);
        BigDecimal scdVdelayValue = getModel().getDataEntity().getBigDecimal("cdvdelayvalue");
        getModel().setValue("scdvdelayvalue", CheckUtils.isZero(scdVdelayValue) ? null : scdVdelayValue);
        BigDecimal dpvDelayValue = getModel().getDataEntity().getBigDecimal("dpvdelayvalue");
        getModel().setValue("sdpvdelayvalue", CheckUtils.isZero(dpvDelayValue) ? null : dpvDelayValue);
    }

    /**
     * Order matters: changeView4CDMode can reset the "cdsdelay", "cdedelay" and "cdvdelay" flags
     * to "0" when it hides them, and only after that are the flags read, so their detail fields
     * match the reset values.
     */
    @Override
    public void afterBindData(EventObject evt) {
        changViewPDMode();
        changeView4CDMode();
        boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
        changeCDSDelayCTRLView(cdsDelay);
        boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
        changeCDEDelayCTRLView(cdeDelay);
        boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
        changViewCDVMode(cdvDelay);
        changeView4CDType();

        // The view methods above call setValue, which would otherwise mark a freshly opened record
        // as modified.
        getModel().setDataChanged(false);
    }

    /**
     * Restricts the lookup list of the five item fields to items valid at the form's effective
     * date.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        // Other F7 fields pass through with no added filter.
        if ("pastduration".equals(propertyName) ||
                "cdduration".equals(propertyName) ||
                "cdpastduration".equals(propertyName) ||
                "departduration".equals(propertyName) ||
                "slmentattitem".equals(propertyName)) {
            Date startDate = getModel().getDataEntity().getDate("bsed");
            // Without "bsed" no date filter can be built, so the lookup is cancelled and the user
            // is told to fill the effective date first.
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "QTCarryDownEdit_1",
                        "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            // The filter list replaces any custom filters for this lookup with the single
            // date-based filter.
            evt.setCustomQFilters(Collections.singletonList(qFilter));
        }
    }

    /**
     * "cdmode" and "dpvdelay" are tested as separate ifs, while the remaining properties form one
     * else-if chain; each property name matches at most one branch.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        if ("cdmode".equals(propertyName)) {
            changeView4CDMode();
        }
        if ("dpvdelay".equals(propertyName)) {
            changViewPDMode();
        }
        if ("cdvdelay".equals(propertyName)) {
            // The flag is read back from the entity after the change, so the view follows the
            // stored value rather than the event's raw value.
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            changViewCDVMode(cdvDelay);
        } else if ("cdsdelay".equals(propertyName)) {
            boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
            changeCDSDelayCTRLView(cdsDelay);
        } else if ("cdedelay".equals(propertyName)) {
            boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
            changeCDEDelayCTRLView(cdeDelay);
        } else if ("cdtype".equals(propertyName)) {
            changeView4CDType();
        } else if ("cdpercent".equals(propertyName)) {
            // "cdpercent" and "cdpastpercent" mirror each other. Setting cdpercent to 30 writes 70
            // into cdpastpercent, and recomputing from that 70 gives 30 again, so the pair stays
            // consistent.
            changeCDPastPercentIfNeed();
        } else if ("cdpastpercent".equals(propertyName)) {
            changeCDPercentIfNeed();
        }
    }

    /**
     * Validates and normalizes the record before save-like operations; any failed check cancels
     * the operation through args.setCancel.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        String operateKey = ((FormOperate) source).getOperateKey();
        // For save-and-new the real operation key is the original one, so it is taken from
        // getOriOperateKey before the switch.
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }
        // Only the listed operations are checked; every other operation key passes through
        // unchanged.
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                DynamicObject dataEntity = getModel().getDataEntity();
                String cdType = dataEntity.getString("cdtype");
                // Percentage rules apply only when "cdtype" is "B", the only type for which
                // changeView4CDType shows the percent fields.
                if (WTCStringUtils.equals("B", cdType)) {
                    BigDecimal cdPercent = dataEntity.getBigDecimal("cdpercent");
                    BigDecimal cdPastPercent = dataEntity.getBigDecimal("cdpastpercent");
                    // A zero carry percent is refused even when the pair sums to 100 (for example
                    // 0 + 100).
                    if (BigDecimal.ZERO.compareTo(cdPercent) == 0){
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("结转比例不能为0。", "QTCarryDownEdit_9",
                                "wtc-wtp-formplugin"));
                        return;
                    }
                    // compareTo ignores scale, so 30.00 + 70 passes; 40 + 50 = 90 cancels the save
                    // with the sum message.
                    if (cdPastPercent.add(cdPercent).compareTo(BigDecimal.valueOf(100)) != 0) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("“结转比例(%)”与“过期比例(%)”相加需等于100。", "QTCarryDownEdit_3",
                                "wtc-wtp-formplugin"));
                        return;
                    }
                }

                // "departduration" and "slmentattitem" are checked in every mode; the mode then
                // adds its own fields, matching the list chosen for checkFirstBSED.
                List<String> pros = new ArrayList<>();
                pros.add("departduration");
                pros.add("slmentattitem");
                QTAttItemFilterUtils.QTControlInfo[] ctrlArr;
                if ("A".equals(dataEntity.getString("cdmode"))) {
                    ctrlArr = modeAControls;
                    pros.add("pastduration");
                } else if ("B".equals(dataEntity.getString("cdmode"))) {
                    ctrlArr = modeBControls;
                    pros.add("cdpastduration");
                    pros.add("cdduration");
                } else {
                    ctrlArr = modeCControls;
                    pros.add("cdduration");
                }

                // The service reports emptiness itself through the view; this method only cancels
                // and stops.
                if (QTAttitemService.checkAttitemEmpty(dataEntity, getView(), pros)) {
                    args.setCancel(true);
                    return;
                }

                // A non-null message from checkFirstBSED concerns the effective dates of the
                // fields in ctrlArr; it cancels the operation and is shown to the user.
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                if (errMsg != null) {
                    args.setCancel(true);
                    getView().showErrorNotification(errMsg);
                }

                // checkAttitemEqual runs on the same field list and reports through the view when
                // it returns true.
                if (QTAttitemService.checkAttitemEqual(dataEntity, getView(), pros)) {
                    args.setCancel(true);
                    return;
                }

                // Copies the shadow fields back into the stored columns. Each blank becomes 0 or
                // BigDecimal.ZERO, so a user who cleared "scdvalue" saves cdvalue as 0, which
                // beforeBindData will again show as blank.
                Object scdsDelayValue = dataEntity.get("scdsdelayvalue");
                getModel().setValue("cdsdelayvalue", scdsDelayValue == null ? 0 : scdsDelayValue);
                Object scdeDelayValue = dataEntity.get("scdedelayvalue");
                getModel().setValue("cdedelayvalue", scdeDelayValue == null ? 0 : scdeDelayValue);
                Object scdValue = dataEntity.get("scdvalue");
                getModel().setValue("cdvalue", scdValue == null ? BigDecimal.ZERO : scdValue);
                Object scdvdValue = dataEntity.get("scdvdelayvalue");
                getModel().setValue("cdvdelayvalue", scdvdValue == null ? BigDecimal.ZERO : scdvdValue);
                Object sdpValue = dataEntity.get("sdpvdelayvalue");
                getModel().setValue("dpvdelayvalue", sdpValue == null ? BigDecimal.ZERO : sdpValue);
                break;
        }
    }

    /**
     * 联动改变过期比例
     */
    private void changeCDPastPercentIfNeed() {
        // Only for "cdtype" "B": the expiry percent becomes 100 minus the carry percent, so 35
        // yields 65.
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpercent");
        String cdType = getModel().getDataEntity().getString("cdtype");
        if (WTCStringUtils.equals("B", cdType)) {
            BigDecimal dis = BigDecimal.valueOf(100).subtract(cdPercent);
            getModel().setValue("cdpastpercent", dis);
        }
    }

    /**
     * 联动改变结转比例
     */
    private void changeCDPercentIfNeed() {
        // Reverse of changeCDPastPercentIfNeed: the carry percent becomes 100 minus the expiry
        // percent; for any other type nothing is written.
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpastpercent");
        String cdType = getModel().getDataEntity().getString("cdtype");

        if (WTCStringUtils.equals("B", cdType)) {
            BigDecimal dis = BigDecimal.valueOf(100).subtract(cdPercent);
            getModel().setValue("cdpercent", dis);
        }
    }

    /**
     * 修改结转类型
     */
    private void changeView4CDType() {
        // A null type hides both the value and the percent fields; "A" shows only "scdvalue" and
        // "B" shows only "cdpercent". Any other value leaves the current view unchanged.
        String cdType = getModel().getDataEntity().getString("cdtype");
        if (cdType == null) {
            changeCDValueView(false);
            changeCDPercentView(false);
        } else if ("A".equals(cdType)) {
            changeCDValueView(true);
            changeCDPercentView(false);
        } else if ("B".equals(cdType)) {
            changeCDValueView(false);
            changeCDPercentView(true);
        }
    }

    /**
     * 离职底薪延期
     */
    private void changViewPDMode() {
        // "dpvdelay" is compared as the string "1"; any other value, including null, hides the
        // delay value and unit, makes them optional and clears them so hidden data is not saved.
        String pdMode = getModel().getDataEntity().getString("dpvdelay");
        if ("1".equals(pdMode)) {
            ((FieldEdit) this.getControl("sdpvdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"sdpvdelayvalue"});
            ((FieldEdit) this.getControl("dpvdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"dpvdelayunit"});
        } else {
            ((FieldEdit) this.getControl("sdpvdelayvalue")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"sdpvdelayvalue"});
            getModel().setValue("sdpvdelayvalue", null);
            ((FieldEdit) this.getControl("dpvdelayunit")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"dpvdelayunit"});
            getModel().setValue("dpvdelayunit", null);
        }
    }


    /**
     * 结转后底薪延期
     */
    private void changViewCDVMode(boolean show) {
        // When shown, the value and unit are required; when hidden, both are cleared so a later
        // save cannot keep stale values.
        if (show) {
            ((FieldEdit) this.getControl("scdvdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdvdelayvalue"});
            ((FieldEdit) this.getControl("cdvdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvdelayunit"});
        } else {
            ((FieldEdit) this.getControl("scdvdelayvalue")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"scdvdelayvalue"});
            getModel().setValue("scdvdelayvalue", null);
            ((FieldEdit) this.getControl("cdvdelayunit")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvdelayunit"});
            getModel().setValue("cdvdelayunit", null);
        }

    }

    /**
     * 改变结转模式
     */
    private void changeView4CDMode() {
        // Applies the full field layout for "cdmode". A null mode hides everything, including the
        // "attitemconf" area, and "A" shows only "pastduration" among the mode fields. "B" shows
        // the dates, both delay flags, the type and durations, and makes the offset fields
        // required.
        String cdMode = getModel().getDataEntity().getString("cdmode");
        if (cdMode == null) {
            changePastDurationView(false);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            changeOffsetMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"attitemconf"});
        } else if ("A".equals(cdMode)) {
            changePastDurationView(true);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            changeOffsetMustInput(false);
            getView().setVisible(Boolean.TRUE, new String[]{"attitemconf"});
        } else if ("B".equals(cdMode)) {
            changePastDurationView(false);
            changeCDDateView(true);
            changeCDSDelayView(true);
            changeCDEDelayView(true);
            changeCDVDelayView(false);
            changeCDView(true);
            changeOffsetMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"attitemconf"});
        } else if ("C".equals(cdMode)) {
            // Mode "C" does not call changeCDDateView or changeCDView; instead it sets the two
            // duration fields directly, hiding "cdpastduration" and requiring "cdduration".
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDVDelayView(true);
            changePastDurationView(false);
            changeOffsetMustInput(false);

            ((FieldEdit) this.getControl("cdpastduration")).setMustInput(false);
            cleanStringValueIfExist("cdpastduration");
            getView().setVisible(Boolean.FALSE, new String[]{"cdpastduration"});

            ((FieldEdit) this.getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdduration"});

            // changeCDVDelayView(true) only shows the flag, so the flag's current value decides
            // whether its detail fields appear.
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            changViewCDVMode(cdvDelay);
            getView().setVisible(Boolean.TRUE, new String[]{"attitemconf"});
        }
    }

    /**
     * 设置结转值
     */
    private void changeCDValueView(boolean show) {
        // Hiding clears "scdvalue" to null; that shadow field is turned back into 0 on save.
        if (show) {
            ((FieldEdit) this.getControl("scdvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdvalue"});
        } else {
            ((FieldEdit) this.getControl("scdvalue")).setMustInput(false);
            getModel().setValue("scdvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdvalue"});
        }
    }

    /**
     * 设置结转比例和过期比例
     */
    private void changeCDPercentView(boolean show) {
        // Only "cdpercent" has its visibility toggled here; for "cdpastpercent" only the required
        // flag and its value change.
        if (show) {
            ((FieldEdit) this.getControl("cdpercent")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdpercent"});
            ((FieldEdit) this.getControl("cdpastpercent")).setMustInput(true);
        } else {
            ((FieldEdit) this.getControl("cdpercent")).setMustInput(false);
            // Decimal fields are reset to zero rather than null, and only when they currently hold
            // a value.
            cleanBigDecimalValueIfExist("cdpercent");
            getView().setVisible(Boolean.FALSE, new String[]{"cdpercent"});
            ((FieldEdit) this.getControl("cdpastpercent")).setMustInput(false);
            cleanBigDecimalValueIfExist("cdpastpercent");
        }
    }

    /**
     * 结转生效日期延期
     */
    private void changeCDSDelayCTRLView(boolean show) {
        // Hiding clears the shadow value to null and the unit only if it is set, so no delay data
        // stays behind a hidden flag.
        if (show) {
            ((FieldEdit) this.getControl("scdsdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdsdelayvalue"});
            ((FieldEdit) this.getControl("cdsdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdsdelayunit"});
        } else {
            ((FieldEdit) this.getControl("scdsdelayvalue")).setMustInput(false);
            getModel().setValue("scdsdelayvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdsdelayvalue"});
            ((FieldEdit) this.getControl("cdsdelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdsdelayunit");
            getView().setVisible(Boolean.FALSE, new String[]{"cdsdelayunit"});
        }
    }

    /**
     * 结转失效时间延期
     */
    private void changeCDEDelayCTRLView(boolean show) {
        // Same pattern as changeCDSDelayCTRLView, applied to the "cdedelay" value and unit.
        if (show) {
            ((FieldEdit) this.getControl("scdedelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdedelayvalue"});
            ((FieldEdit) this.getControl("cdedelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdedelayunit"});
        } else {
            ((FieldEdit) this.getControl("scdedelayvalue")).setMustInput(false);
            getModel().setValue("scdedelayvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdedelayvalue"});
            ((FieldEdit) this.getControl("cdedelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdedelayunit");
            getView().setVisible(Boolean.FALSE, new String[]{"cdedelayunit"});
        }
    }

    /**
     * 其他跟结转后底薪基于结转相关属性联动
     */
    private void changeCDView(boolean show) {
        // Shows or hides "cdtype" together with both duration fields. When hiding, each value is
        // cleared only if present.
        if (show) {
            // 结转类型
            ((FieldEdit) this.getControl("cdtype")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdtype"});
            ((FieldEdit) this.getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdduration"});

            ((FieldEdit) this.getControl("cdpastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdpastduration"});
        } else {
            ((FieldEdit) this.getControl("cdtype")).setMustInput(false);
            cleanStringValueIfExist("cdtype");
            getView().setVisible(Boolean.FALSE, new String[]{"cdtype"});
            ((FieldEdit) this.getControl("cdduration")).setMustInput(false);
            cleanStringValueIfExist("cdduration");
            getView().setVisible(Boolean.FALSE, new String[]{"cdduration"});
            ((FieldEdit) this.getControl("cdpastduration")).setMustInput(false);
            cleanStringValueIfExist("cdpastduration");
            getView().setVisible(Boolean.FALSE, new String[]{"cdpastduration"});
        }
    }

    /**
     * Hiding forces the flag to "0", so the delay detail fields it controls are not treated as
     * active.
     */
    private void changeCDSDelayView(boolean show) {
        if (show) {
            // 延期
            ((FieldEdit) this.getControl("cdsdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdsdelay"});
        } else {
            ((FieldEdit) this.getControl("cdsdelay")).setMustInput(false);
            getModel().setValue("cdsdelay", false_str);
            getView().setVisible(Boolean.FALSE, new String[]{"cdsdelay"});
        }
    }

    /**
     * "cdvestday" is only hidden, never cleared, whereas the flag is reset to "0".
     */
    private void changeCDVDelayView(boolean show) {
        if (show) {
            ((FieldEdit) this.getControl("cdvdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvdelay"});
            ((FieldEdit) this.getControl("cdvestday")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvestday"});
        } else {
            ((FieldEdit) this.getControl("cdvdelay")).setMustInput(false);
            getModel().setValue("cdvdelay", false_str);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvdelay"});
            ((FieldEdit) this.getControl("cdvestday")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvestday"});
        }
    }

    /**
     * Mirrors changeCDSDelayView for the "cdedelay" flag.
     */
    private void changeCDEDelayView(boolean show) {
        if (show) {
            // 延期
            ((FieldEdit) this.getControl("cdedelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdedelay"});
        } else {
            ((FieldEdit) this.getControl("cdedelay")).setMustInput(false);
            getModel().setValue("cdedelay", false_str);
            getView().setVisible(Boolean.FALSE, new String[]{"cdedelay"});
        }
    }

    /**
     * Each time the date fields are shown, both are set to "B", replacing whatever value they
     * held; this runs on load too, through afterBindData.
     */
    private void changeCDDateView(boolean show) {
        if (show) {
            ((FieldEdit) this.getControl("cdstartdate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdstartdate"});
            this.getModel().setValue("cdstartdate", "B");

            ((FieldEdit) this.getControl("cdenddate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdenddate"});
            this.getModel().setValue("cdenddate", "B");
        } else {
            ((FieldEdit) this.getControl("cdstartdate")).setMustInput(false);
            this.cleanStringValueIfExist("cdstartdate");
            getView().setVisible(Boolean.FALSE, new String[]{"cdstartdate"});

            ((FieldEdit) this.getControl("cdenddate")).setMustInput(false);
            this.cleanStringValueIfExist("cdenddate");
            getView().setVisible(Boolean.FALSE, new String[]{"cdenddate"});
        }
    }

    /**
     * Hiding also clears "pastduration", so it is only kept in mode "A".
     */
    private void changePastDurationView(boolean show) {
        if (show) {
            ((FieldEdit) this.getControl("pastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"pastduration"});
        } else {
            ((FieldEdit) this.getControl("pastduration")).setMustInput(false);
            this.cleanStringValueIfExist("pastduration");
            getView().setVisible(Boolean.FALSE, new String[]{"pastduration"});
        }
    }

    /**
     * Only the required flags of "offsetmode" and "offsetseq" change; their visibility and values
     * are left as they are.
     */
    private void changeOffsetMustInput(boolean mustInput) {
        if (mustInput) {
            ((FieldEdit) this.getControl("offsetmode")).setMustInput(true);
            ((FieldEdit) this.getControl("offsetseq")).setMustInput(true);
        } else {
            ((FieldEdit) this.getControl("offsetmode")).setMustInput(false);
            ((FieldEdit) this.getControl("offsetseq")).setMustInput(false);
        }
    }

    /**
     * Nulls only fields whose string value is non-empty, so fields that are already blank get no
     * extra setValue call.
     */
    private void cleanStringValueIfExist(String... fieldNames) {
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                this.getModel().setValue(fieldName, null);
            }
        }
    }

    /**
     * Uses the same emptiness test as cleanStringValueIfExist but writes BigDecimal.ZERO instead
     * of null.
     */
    private void cleanBigDecimalValueIfExist(String... fieldNames) {
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                this.getModel().setValue(fieldName, BigDecimal.ZERO);
            }
        }
    }

}

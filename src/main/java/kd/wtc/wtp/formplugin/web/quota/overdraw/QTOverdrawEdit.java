/*
 * Edit-form plugin for overdraw rules. The stored "value" and "percent" are edited through the
 * display fields "svalue" and "spercent", and overdrawtype "A" shows the value field while "B"
 * shows the percent field. The three basedata fields rawodvalue, odvalue and canodvalue open
 * lookups filtered by the effective date "bsed", and they cannot be opened until that date is
 * filled. On save-like operations, the display fields are copied back with empty turned into 0.
 * Then an emptiness check, a first-effective-date check and an equality check run over those three
 * fields, and any of them can cancel the operation.
 */
package kd.wtc.wtp.formplugin.web.quota.overdraw;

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
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

public class QTOverdrawEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Pairs each of the three basedata fields with a localized label; built in the static block
     * and passed to checkFirstBSED for its error message.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr = new QTAttItemFilterUtils.QTControlInfo[3];
    /**
     * Field keys handed to the emptiness and equality checks in QTAttitemService.
     */
    private static final List<String> pros = new ArrayList<String>() {
        {
            add("rawodvalue");
            add("canodvalue");
            add("odvalue");
        }
    };

    static {
        String name = ResManager.loadKDString("定额标准透支时长", "QTOverdrawEdit_3", "wtc-wtp-formplugin");
        ctrlArr[0] = new QTAttItemFilterUtils.QTControlInfo("rawodvalue", name);
        name = ResManager.loadKDString("定额透支时长", "QTOverdrawEdit_4", "wtc-wtp-formplugin");
        ctrlArr[1] = new QTAttItemFilterUtils.QTControlInfo("odvalue", name);
        name = ResManager.loadKDString("定额可透支时长", "QTOverdrawEdit_5", "wtc-wtp-formplugin");
        ctrlArr[2] = new QTAttItemFilterUtils.QTControlInfo("canodvalue", name);
    }

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit rawOdValue = (BasedataEdit) this.getControl("rawodvalue");
        rawOdValue.addBeforeF7SelectListener(this);
        BasedataEdit odValue = (BasedataEdit) this.getControl("odvalue");
        odValue.addBeforeF7SelectListener(this);
        BasedataEdit canOdValue = (BasedataEdit) this.getControl("canodvalue");
        canOdValue.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Zero amounts are shown as empty; beforeDoOperation writes empty back as 0, so zero
        // survives a load-save round trip.
        BigDecimal value = this.getModel().getDataEntity().getBigDecimal("value");
        this.getModel().setValue("svalue", CheckUtils.isZero(value) ? null : value);
        BigDecimal percent = this.getModel().getDataEntity().getBigDecimal("percent");
        this.getModel().setValue("spercent", CheckUtils.isZero(percent) ? null : percent);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Only reveals the field for the current type and hides nothing; types other than "A" and
        // "B" change no visibility.
        String overdrawType = this.getModel().getDataEntity().getString("overdrawtype");
        if ("A".equals(overdrawType)) {
            showValueControl();
        } else if ("B".equals(overdrawType)) {
            showPercentControl();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        if ("rawodvalue".equals(propertyName) ||
                "odvalue".equals(propertyName) ||
                "canodvalue".equals(propertyName)) {
            // Without an effective date no filter can be built, so an error is shown and the
            // lookup is cancelled.
            Date startDate = this.getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "QTOverdrawEdit_1", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            // The filter built from the effective date limits which items the lookup offers.
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            evt.setCustomQFilters(Collections.singletonList(qFilter));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Switching type hides and clears the other display field. Otherwise a stale amount or
        // percent would be copied into the stored field on save.
        if ("overdrawtype".equals(propertyName)) {
            String overdrawType = this.getModel().getDataEntity().getString("overdrawtype");
            if ("A".equals(overdrawType)) {
                hidePercentControl();
                showValueControl();
            } else if ("B".equals(overdrawType)) {
                hideValueControl();
                showPercentControl();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // For a SaveAndNew source, the original operation key replaces the wrapper's key, so a
        // save-and-new still runs the save-time checks below.
        String operateKey = ((FormOperate) source).getOperateKey();
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // Display fields are copied into the stored fields first, with null written as 0,
                // so the checks below see current values.
                Object sValue = dataEntity.get("svalue");
                this.getModel().setValue("value", sValue == null ? 0 : sValue);
                Object sPercent = dataEntity.get("spercent");
                this.getModel().setValue("percent", sPercent == null ? 0 : sPercent);

                // An empty field stops here with no later check run.
                if (QTAttitemService.checkAttitemEmpty(dataEntity, getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                // A first-effective-date error cancels but does not return, so the equality check
                // still runs and may add its own notification.
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                if (errMsg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(errMsg);
                }
                if (QTAttitemService.checkAttitemEqual(dataEntity, getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                break;
        }
    }

    private void showValueControl() {
        ((FieldEdit) this.getControl("svalue")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "svalue");
    }

    private void hideValueControl() {
        ((FieldEdit) this.getControl("svalue")).setMustInput(false);
        this.getModel().setValue("svalue", null);
        this.getView().setVisible(Boolean.FALSE, "svalue");
    }

    private void showPercentControl() {
        ((FieldEdit) this.getControl("spercent")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "spercent");
    }

    private void hidePercentControl() {
        ((FieldEdit) this.getControl("spercent")).setMustInput(false);
        this.getModel().setValue("spercent", null);
        this.getView().setVisible(Boolean.FALSE, "spercent");
    }

}

/*
 * Form plugin for a calculation plan, covering the rule-selection field "formularule". Its F7
 * opens only after the effective date "bsed" is filled, and it then lists only rules whose first
 * effective date is on or before that date. The field "setruleway" controls the rule field. Value
 * "2" hides it, makes it optional and clears it. Any other value shows it and makes it required.
 * afterBindData applies the same visibility rule when a record loads, without clearing anything.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @desc: 计算方案基础资料插件
 */
public class FormulaPlanEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the formularule control gets the F7 listener, so beforeF7Select handles this field
        // alone.
        BasedataEdit accountPlanEdit = this.getControl("formularule");
        accountPlanEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        String key = edit.getKey();
        if (HRStringUtils.equals("formularule", key)) {
            Date startDate = this.getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "FormulaPlanEdit_0", "wtc-wtp-formplugin", new Object[0]));
                // Cancelling the event stops the F7 from opening until the effective date is
                // filled.
                event.setCancel(true);
                return;
            }
            List<QFilter> qFilters = new ArrayList<>(10);
            // A rule whose first effective date falls after the plan's effective date is left out
            // of the list.
            qFilters.add(new QFilter("firstbsed", "<=", startDate));
            // A fresh list is set as the event's custom filters, holding only the date condition.
            event.setCustomQFilters(qFilters);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String evtKey = args.getProperty().getName();
        // The early return on an empty change set protects the [0] access below.
        if (ArrayUtils.isEmpty(args.getChangeSet()))
            return;
        // 设策规则方式变动
        if (HRStringUtils.equals("setruleway", evtKey)) {
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals("2", newValue)) { // 规则执行序号
                this.getView().setVisible(Boolean.FALSE, "formularule");
                // The value is cleared so a hidden field keeps no earlier rule selection.
                this.getModel().setValue("formularule", null);
                // 去掉必录
                ((FieldEdit) this.getView().getControl("formularule")).setMustInput(false);
            } else { // 取计算规则设置（包含最新版本）
                this.getView().setVisible(Boolean.TRUE, "formularule");
                ((FieldEdit) this.getView().getControl("formularule")).setMustInput(true);
            }

        }

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 设置设策规则方式可见性及必录
        String setRuleWay = this.getModel().getDataEntity().getString("setruleway");
        // This follows the same rule as propertyChanged but does not clear the value, so loading a
        // record never changes its data.
        if (HRStringUtils.equals("2", setRuleWay)) { // 规则执行序号
            this.getView().setVisible(Boolean.FALSE, "formularule");
            ((FieldEdit) this.getView().getControl("formularule")).setMustInput(false);
        } else { // 取计算规则设置（包含最新版本）
            this.getView().setVisible(Boolean.TRUE, "formularule");
            ((FieldEdit) this.getView().getControl("formularule")).setMustInput(true);
        }

    }
}

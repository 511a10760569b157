/*
 * Drives the edit form of a plan record whose varule base-data field is required unless setruleway
 * is "2". afterBindData and propertyChanged keep varule's must-input flag in step with setruleway,
 * and propertyChanged also clears and hides varule when the way becomes "2". registerListener
 * makes this plugin the F7 listener of varule, so beforeF7Select can demand a bsed date and filter
 * the choices by it. beforeDoOperation blocks the listed save and submit operations when the date
 * check fails or a required rule is empty.
 */
package kd.wtc.wtp.formplugin.web.vacation.vacationplan;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.utils.AttPlanUtils;

/**
 * 休假计划
 */
public class VacationPlanPlugin extends HRDataBaseEdit implements RowClickEventListener, BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置休假规则是否必填
        BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl("varule");
        // Recomputed on each bind so a loaded record shows the right state; any setruleway other
        // than "2", null included, makes varule required.
        basedataEdit.setMustInput(!"2".equals(this.getModel().getValue("setruleway")));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl("varule");
        // Without this registration beforeF7Select would never run when the varule picker opens.
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOp = (FormOperate) args.getSource();
        final String operateKey = formOp.getOperateKey();
        // A cancel already set by the parent handler ends processing here, so no extra tips are
        // shown.
        if (args.isCancel()) {
            return;
        }
        if (StringUtils.equalsAny(operateKey, "submit", "save", "submitandaudit", "confirmchangenoaudit", "confirmchangenoaudit")) {
            // On failure the operation is cancelled, yet the varule check below still runs, so
            // both tips can show together.
            if (!AttPlanUtils.validateBesd(this.getModel().getDataEntity(), null, "varule")) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("规则最早生效日期应早于或等于生效日期。",
                                "VacationPlanPlugin_2", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            }
            //校验休假规则是否必填(设置规则方式为2时，休假规则字段可为空)
            String setRuleWay = (String) this.getModel().getValue("setruleway");
            // Same rule as the must-input flag: with setruleway "2" an empty varule passes.
            if (!StringUtils.equals("2", setRuleWay)) {
                Object value = this.getModel().getValue("varule");
                if (Objects.isNull(value)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请按要求填写“休假规则”。",
                                    "VacationPlanPlugin_4", "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Date besd = (Date) getModel().getValue("bsed");
        // With no date the choices cannot be filtered, so the picker is cancelled with a tip.
        if (besd == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请按要求填写“生效日期”。",
                            "VacationPlanPlugin_3", "wtc-wtp-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
        } else {
            // Only rules whose firstbsed is on or before the entered bsed are offered; a rule
            // whose firstbsed falls after bsed is hidden.
            QFilter qFilter = new QFilter("firstbsed", "<=", besd);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        if ("setruleway".equals(propertyName)) {
            boolean isInput = !"2".equals(this.getModel().getValue("setruleway"));
            BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl("varule");
            basedataEdit.setMustInput(isInput);
            // Clearing before hiding stops a hidden, no longer required rule from being saved with
            // the record.
            if (!isInput) {
                getModel().setValue("varule", null);
            }
            basedataEdit.setVisible("varule", isInput);
        }
    }
}

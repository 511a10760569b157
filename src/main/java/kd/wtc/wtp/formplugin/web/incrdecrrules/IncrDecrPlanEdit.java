/*
 * Edit form for an increase/decrease plan. It limits the rule picker to rules already in effect on
 * the plan's effective date. It also shows and requires the rule field, or hides and clears it,
 * according to the chosen setting way.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

public class IncrDecrPlanEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The form must contain incdecrulef7; the control is cast and used without a null check.
        BasedataEdit ruleF7 = (BasedataEdit) this.getView().getControl("incdecrulef7");
        ruleF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit edit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = edit.getKey();
        if (HRStringUtils.equals(key, "incdecrulef7")) {
            Date startDate = this.getModel().getDataEntity().getDate("bsed");
            // A rule can only be chosen once the effective date is set; otherwise the picker is
            // cancelled with a tip.
            if (startDate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "IncrDecrPlanEdit_0", "wtc-wtp-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            List<QFilter> qFilters = new ArrayList<>(10);
            // Only rules whose first effective date is on or before the plan's date are offered,
            // so a plan starting on a given day sees rules that started that day or earlier, with
            // datastatus "1".
            qFilters.add(new QFilter("firstbsed", "<=", startDate));
            qFilters.add(new QFilter("datastatus", "=", "1"));
            beforeF7SelectEvent.setCustomQFilters(qFilters);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if ("setruleway".equals(name)) {
            // The first entry of the change set supplies the new value; an empty change set yields
            // null.
            String newValue = (String) (WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? ((ChangeData) WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()).getNewValue() : null);
            // Value "2" hides the rule field, drops its required flag and clears it. Any other
            // value, including null, shows the field and makes it required.
            boolean isEngineSetWay = HRStringUtils.equals("2", newValue);
            getView().setVisible(!isEngineSetWay, new String[]{"incdecrulef7"});
            ((FieldEdit)this.getView().getControl("incdecrulef7")).setMustInput(!isEngineSetWay);
            if (isEngineSetWay) {
                // Clearing the value keeps a rule chosen earlier from being saved while the field
                // is hidden.
                getModel().setValue("incdecrulef7", (Object)null);
            }
        }

    }
}

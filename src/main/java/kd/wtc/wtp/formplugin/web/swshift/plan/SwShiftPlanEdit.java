/*
 * Shows the field-set panel only when setruleway is "1" and re-checks it when that field changes.
 * Restricts the swshiftrule F7 lookup through the shared SwShiftFormUtils helper. Clears
 * swshiftrule on save or submit when setruleway is "2".
 */
package kd.wtc.wtp.formplugin.web.swshift.plan;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.formplugin.web.swshift.util.SwShiftFormUtils;

public class SwShiftPlanEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(SwShiftPlanEdit.class);
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit ruleEdit = getControl("swshiftrule");
        // The listener is attached only when the swshiftrule control exists on this form.
        if(ruleEdit != null){
            ruleEdit.addBeforeF7SelectListener(f7SelectEvent -> {
                // Filtering of the lookup is delegated, passing this plugin and the field key it
                // applies to.
                SwShiftFormUtils.getInstance().beforeF7SelectBsed(this, f7SelectEvent, "swshiftrule");
            });
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String opkey = operate.getOperateKey();
        if (StringUtils.equalsAny(opkey, "save", "submit")) {
            // String.valueOf turns a missing value into "null", which never equals "2", so no
            // exception is thrown and the rule is kept.
            String setRuleWay = String.valueOf(getModel().getValue("setruleway"));
            // 设置方式为2时不保留班制规则
            if ("2".equals(setRuleWay)) {
                getModel().setValue("swshiftrule", null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        setFieldFlexVisible();
    }

    private void setFieldFlexVisible() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String field = dataEntity.getString("setruleway");
        // Any value other than "1", including null, hides the panel.
        getView().setVisible("1".equals(field),"fieldsetpanelap");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String fieldName = evt.getProperty().getName();
        // Re-evaluated on each change so the panel follows the selection without reloading.
        if ("setruleway".equals(fieldName)) {
            setFieldFlexVisible();
        }
    }
}

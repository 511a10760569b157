/*
 * Edit-form plugin for attendance confirmation generation rules, which have a by-day section and a
 * by-period section switched by openbyday and openbyperiod. On bind it chooses whose person range
 * to load: normally the record's own id, but for a new record opened as a copy, the id that the
 * parent list stored under "select_rule_id". That id goes to AttConfirmRuleHelper together with
 * the child page cache key. Turning a section on resets its fields. Before an operation the shared
 * helper runs first, then the period dates are checked if that section is on, and any switched-off
 * section is overwritten with fixed values.
 */
package kd.wtc.wtp.formplugin.web.attconfirm;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attconfirm.AttConfirmRuleHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmCheckServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmScopeEnum;

public class AttConfirmGenerateRuleEdit extends HRDataBaseEdit {

    /**
     * Page cache key passed to AttConfirmRuleHelper for the person-range child page of this form.
     */
    public static final String RULE_CHILDPAGEID = "rule_childpageid";

    private static final String ISCOPY = "iscopy";


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        long id = getView().getModel().getDataEntity().getLong("id");
        // The copy flag is a custom show parameter; null or false means an ordinary open.
        Boolean isCopy = (Boolean) getView().getFormShowParameter().getCustomParam(ISCOPY);
        // Only a record with id 0, opened as a copy from a parent view, takes the parent's
        // selection. AttConfirmGenerateRuleList writes "select_rule_id" when a single list row is
        // clicked.
        if (isCopy != null && isCopy && getView().getParentView() != null && id == 0){
            String selectIdStr = getView().getParentView().getPageCache().get("select_rule_id");
            if (HRStringUtils.isNotEmpty(selectIdStr)){
                // The id of the row selected in the list replaces 0, so the copied rule's person
                // range is loaded into the new record.
                id = Long.parseLong(selectIdStr);
            }
        }
        AttConfirmRuleHelper.getInstance().setPersonRange(this.getView(), this.getModel(), this.getPageCache(), RULE_CHILDPAGEID, "wtp_attconfirmgenrule", id);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pArgs) {
        String name = pArgs.getProperty().getName();
        if (HRStringUtils.equals(name, "openbyday")) {
            // Only switching a section on resets it here; switching off leaves the values, which
            // beforeDoOperation overwrites later.
            if (this.getModel().getDataEntity().getBoolean("openbyday")) {
                this.getModel().setValue("genscopebyday", null);
                this.getModel().setValue("scopeunit", AttConDayTypeEnum.NORMAL.getCode());
                this.getModel().setValue("acbyday", null);
                this.getModel().setValue("overbyday", null);
                this.getModel().setValue("showconfirm", false);
                this.getModel().setValue("showlast", false);
            }
        } else if (HRStringUtils.equals(name, "openbyperiod") && this.getModel().getDataEntity().getBoolean("openbyperiod")) {
            // The period defaults are start and end both at AttConfirmScopeEnum.LAST_MOUTH, with
            // days 1 and 29.
            this.getModel().setValue("startmonth", AttConfirmScopeEnum.LAST_MOUTH.getCode());
            this.getModel().setValue("startdays", 1);
            this.getModel().setValue("endmonth", AttConfirmScopeEnum.LAST_MOUTH.getCode());
            this.getModel().setValue("enddays", 29);
            this.getModel().setValue("acbyperiod", null);
            this.getModel().setValue("overbypr", null);
            this.getModel().setValue("showconfirmpr", false);
            this.getModel().setValue("showlastbypr", false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The shared helper runs before the local checks; the code below runs whether or not the
        // helper cancelled.
        AttConfirmRuleHelper.getInstance()
                .beforeDoOperation(args, this.getPageCache(), this.getView(), RULE_CHILDPAGEID);
        DynamicObject dy = getModel().getDataEntity();
        if (null == dy) {
            return;
        }

        if (dy.getBoolean("openbyperiod")) {
            // A non-empty message cancels the operation and returns early, so the section resets
            // below are skipped for it.
            String errMSG = AttConfirmCheckServiceImpl.getInstance().checkGenRuleScopeDate(dy);
            if (!StringUtils.isEmpty(errMSG)) {
                this.getView().showErrorNotification(errMSG);
                args.setCancel(true);
                return;
            }
        }
        // A switched-off section gets fixed values (1, "", 0, "0"), not what the user entered.
        // These differ from the null and false values that propertyChanged sets when the section
        // is switched on.
        if (!dy.getBoolean("openbyday")) {
            getModel().setValue("genscopebyday", 1);
            getModel().setValue("scopeunit", "");
            getModel().setValue("acbyday", 0);
            getModel().setValue("overbyday", "");
            getModel().setValue("showconfirm", "0");
            getModel().setValue("showlast", "0");
        }
        if (!dy.getBoolean("openbyperiod")) {
            getModel().setValue("startmonth", "");
            getModel().setValue("startdays", "");
            getModel().setValue("endmonth", "");
            getModel().setValue("enddays", "");
            getModel().setValue("acbyperiod", 0);
            getModel().setValue("showconfirmpr", "0");
            getModel().setValue("showlastbypr", "0");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IDataModel model = this.getModel();
        // Post-operation handling is left entirely to the shared helper, with the same child page
        // key.
        AttConfirmRuleHelper.getInstance().afterDoOperation(afterDoOperationEventArgs, this.getPageCache(), this.getView(), model, RULE_CHILDPAGEID);
    }
}

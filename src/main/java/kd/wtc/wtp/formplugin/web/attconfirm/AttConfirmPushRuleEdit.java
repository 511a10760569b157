/*
 * Edit-form plugin for attendance confirmation message push rules, whose by-day and by-period
 * sections each hold a range, a message scheme and a template. It filters both template pickers by
 * their section's scheme and clears a template whenever its scheme changes. Switching a section on
 * resets its three fields, and before an operation 0 is written into all three fields of any
 * switched-off section. Person range loading and the before- and after-operation work go through
 * AttConfirmRuleHelper with the "rule_push_childpageid" cache key.
 */
package kd.wtc.wtp.formplugin.web.attconfirm;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.AttConfirmRuleHelper;

/**
 * 消息推送规则编辑插件
 *
 */
public class AttConfirmPushRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    public static final String RULE_PUSH_CHILDPAGEID = "rule_push_childpageid";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Both template fields share this listener, so a single beforeF7Select method handles both
        // pickers.
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("msgtemplate");
        basedataEdit.addBeforeF7SelectListener(this);

        BasedataEdit baseDataEditPr = (BasedataEdit) this.getControl("msgtemplatepr");
        baseDataEditPr.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        long id = this.getView().getModel().getDataEntity().getLong("id");
        Boolean isCopy = (Boolean) this.getView().getFormShowParameter().getCustomParam("iscopy");
        // Only a record with id 0, opened as a copy from a parent view, takes the id from the
        // parent.
        if (isCopy != null && isCopy && this.getView().getParentView() != null && id == 0){
            // The parent's cache is read under RULE_PUSH_CHILDPAGEID. This is the key
            // AttConfirmPushRuleList writes the selected row id under, and also the child page key
            // given to the helper.
            String selectIdStr = this.getView().getParentView().getPageCache().get(RULE_PUSH_CHILDPAGEID);
            if (HRStringUtils.isNotEmpty(selectIdStr)){
                id = Long.parseLong(selectIdStr);
            }
        }
        AttConfirmRuleHelper.getInstance().setPersonRange(this.getView(), this.getModel(), this.getPageCache(), RULE_PUSH_CHILDPAGEID, "wtp_attconfirmpushrule", id);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AttConfirmRuleHelper.getInstance()
                .beforeDoOperation(args, this.getPageCache(), this.getView(), RULE_PUSH_CHILDPAGEID);
        DynamicObject dy = getModel().getDataEntity();
        if (null == dy) {
            return;
        }
        // Switched-off sections have range, scheme and template set to 0 before the operation goes
        // on.
        if (!dy.getBoolean("openbyday")) {
            getModel().setValue("pushrange", 0);
            getModel().setValue("msgschme", 0);
            getModel().setValue("msgtemplate", 0);
        }
        if (!dy.getBoolean("openbyperiod")) {
            getModel().setValue("pushrangepr", 0);
            getModel().setValue("msgschmepr", 0);
            getModel().setValue("msgtemplatepr", 0);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IDataModel model = this.getModel();
        AttConfirmRuleHelper.getInstance().afterDoOperation(afterDoOperationEventArgs, this.getPageCache(), this.getView(), model, RULE_PUSH_CHILDPAGEID);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if (name.equals("msgtemplate")) {
            // The helper receives the template field, the scheme number path and the scheme field,
            // so the picker is limited by that section's chosen scheme.
            AttConfirmHelper.getInstance()
                    .beforeF7Select(event, this.getModel(), this.getView(), "msgtemplate", "msgschme.number", "msgschme");
        } else if (name.equals("msgtemplatepr")) {
            AttConfirmHelper.getInstance()
                    .beforeF7Select(event, this.getModel(), this.getView(), "msgtemplatepr", "msgschmepr.number", "msgschmepr");
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (HRStringUtils.equals(name, "openbyday")) {
            // Only switching on resets; when a section is switched off, its fields are reset to 0
            // in beforeDoOperation.
            if (this.getModel().getDataEntity().getBoolean("openbyday")) {
                this.getModel().setValue("pushrange", null);
                this.getModel().setValue("msgschme", null);
                this.getModel().setValue("msgtemplate", null);
            }
        } else if (HRStringUtils.equals(name, "openbyperiod") && this.getModel().getDataEntity().getBoolean("openbyperiod")) {
            this.getModel().setValue("pushrangepr", null);
            this.getModel().setValue("msgschmepr", null);
            this.getModel().setValue("msgtemplatepr", null);
        }
        // This check is separate from the section toggles above: any scheme change empties its
        // template, so the template must be picked again from the list filtered by the new scheme.
        if ("msgschme".equals(name)) {
            this.getModel().setValue("msgtemplate", null);
        } else if ("msgschmepr".equals(name)) {
            this.getModel().setValue("msgtemplatepr", null);
        }
    }
}

/*
 * Narrows the employee-group picker and fills in the time zone after field changes on an
 * attendance file form. Picking empgroup adds a filter that limits bussinessfield to the types
 * AttFileHelper returns, and every property change passes the field name and the form model to
 * AttFileHelper.setTimeZoneByWs.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileBaseCommonPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * 为员工组字段注册F7选择监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        Control control = getControl("empgroup");
        // The form may lack an empgroup field, so the listener is added only when the control
        // exists.
        if (control != null) {
            BasedataEdit basedataEdit = (BasedataEdit) control;
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 赋值后 带出时区
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // The field name is passed on unfiltered, so every field change reaches the helper.
        AttFileHelper.setTimeZoneByWs(name, this.getModel());
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("empgroup".equals(name)) {
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            // Appends to the event's custom filter list, so the picker shows only groups whose
            // bussinessfield is in the helper's set.
            customQFilters.add(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        }
    }


}

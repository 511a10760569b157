// Stand-in for the host platform's field control; its required flag is recorded on the view.
package kd.bos.form.field;

import kd.bos.entity.property.BooleanProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.host.Host;
public class FieldEdit extends Control implements TipsSupport {
    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        ((FormView) getView()).recordMustInput(getKey(), mustInput);
    }

    @Override
    public void addTips(Tips tips) {
        Host.log(getView().getFormShowParameter().getFormId(), "tips " + getKey() + " = " + tips);
    }

    /** The field's property: a check box (a field whose default is true or false) as a BooleanProp. */
    public DynamicProperty getProperty() {
        Object defValue = ((FormView) getView()).getMeta().getDefaults().get(getKey());
        return defValue instanceof Boolean ? new BooleanProp(getKey(), defValue) : new DynamicProperty(getKey(), null);
    }
}

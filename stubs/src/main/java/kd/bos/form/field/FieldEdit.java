// Stand-in for the host platform's field control; its required flag is recorded on the view.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.control.Control;
import kd.bos.host.FormMeta;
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

    /** Shows or hides the field (the stand-in has no client type, so the type is ignored). */
    public void setVisible(String clientType, boolean visible) {
        getView().setVisible(visible, getKey());
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        Host.log(getView().getFormShowParameter().getFormId(), "caption " + getKey() + " = " + caption);
    }

    /** The field's property; a decimal field's carries the default value of the form's metadata. */
    public DynamicProperty getProperty() {
        FormMeta meta = ((FormView) getView()).getMeta();
        DynamicObjectType type = new DynamicObjectType(meta.getEntity());
        Object defValue = meta.getDefaults().get(getKey());
        if ("decimal".equals(meta.getPropKind(getKey()))) {
            return new DecimalProp(getKey(), type, meta.getDefaults().getBigDecimal(getKey()));
        }
        // A check box is a field whose default is true or false.
        return defValue instanceof Boolean ? new BooleanProp(getKey(), defValue) : new DynamicProperty(getKey(), type);
    }

    @Override
    public void addTips(Tips tips) {
        Host.log(getView().getFormShowParameter().getFormId(), "tips " + getKey() + " = " + tips);
    }
}

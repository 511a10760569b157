// Stand-in for the host platform's drop-down field: its property (with the metadata's items); the items a
// plug-in sets are recorded.
package kd.bos.form.field;

import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.host.Host;

public class ComboEdit extends FieldEdit {
    public ComboProp getProperty() {
        return (ComboProp) ((AbstractFormDataModel) getModel()).getDataEntityType().getFields().get(getKey());
    }

    public void setComboItems(List<ComboItem> items) {
        Host.log(getView().getFormShowParameter().getFormId(), "combo items " + getKey() + " = " + items);
    }
}
